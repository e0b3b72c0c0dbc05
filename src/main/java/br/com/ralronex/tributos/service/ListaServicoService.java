/*
 * Spring service that exposes CrudService's generic CRUD operations for ListaServico entities
 * keyed by Long.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ListaServico;

import org.springframework.stereotype.Service;

@Service
public class ListaServicoService extends CrudService<ListaServico, Long> {}
