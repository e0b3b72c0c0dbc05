/*
 * Exposes the generic CRUD operations of CrudService for Veiculo entities keyed by Long.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Veiculo;

import org.springframework.stereotype.Service;

@Service
public class VeiculoService extends CrudService<Veiculo, Long> {

}
