/*
 * Spring service that gives read-only access, through the inherited ReadOnlyService, to
 * PagamentoNegociadoDebOrigem entities identified by the composite key PagNegDebOrigemId.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.PagNegDebOrigemId;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;

import org.springframework.stereotype.Service;

@Service
public class PgtoNegociadoDebOrigemService extends ReadOnlyService<PagamentoNegociadoDebOrigem, PagNegDebOrigemId> {}
