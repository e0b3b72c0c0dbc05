/*
 * Declares the hand-written persistence operations for accounting-integration batch items: a bulk
 * insert that writes a list of items under one batch id, and lookups that return item DTOs either
 * by entity, fiscal year and batch number, by stored batch id, or by a single reference date for
 * reversals, refunds, reinstatements and credit reversals.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface LoteItemIntegracaoContabilCustomRepository {

    void bulkInsert(List<LoteItemIntegracaoContabil> itens, Long idLote);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade, Long exercicio, Long lote);

    List<LoteItemIntegracaoContabilAgrupadoDTO> findItensAgrupados(@Param("idLote") Long idLote);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(LocalDate dataEstorno);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensRestituicao(LocalDate dataRestituicao);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(LocalDate dataReabilitacao);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(LocalDate dataEstorno);
}
