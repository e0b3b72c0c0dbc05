/*
 * Provides the inherited CrudService operations for EstornoPagamentoLote entities with Long
 * identifiers and adds nothing further.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EstornoPagamentoLote;

import org.springframework.stereotype.Service;

@Service
public class EstornoPagamentoLoteService extends CrudService<EstornoPagamentoLote, Long> {
}
