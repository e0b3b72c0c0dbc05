/*
 * Spring service that exposes the inherited CrudService operations for PagamentoNegociadoDebNovo
 * entities keyed by Long, and adds no behaviour of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;

import org.springframework.stereotype.Service;

@Service
public class PgToNegociadoDebNovoService extends CrudService<PagamentoNegociadoDebNovo, Long> {
}
