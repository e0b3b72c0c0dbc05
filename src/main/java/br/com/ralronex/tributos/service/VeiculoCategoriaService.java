/*
 * Exposes the generic CRUD operations of CrudService for VeiculoCategoria entities keyed by Long.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.VeiculoCategoria;

import org.springframework.stereotype.Service;

@Service
public class VeiculoCategoriaService extends CrudService<VeiculoCategoria, Long> { }
