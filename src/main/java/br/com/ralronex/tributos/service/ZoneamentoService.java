/*
 * Exposes the generic CRUD operations of CrudService for Zoneamento entities keyed by Long.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Zoneamento;

import org.springframework.stereotype.Service;

@Service
public class ZoneamentoService extends CrudService<Zoneamento, Long> {

}
