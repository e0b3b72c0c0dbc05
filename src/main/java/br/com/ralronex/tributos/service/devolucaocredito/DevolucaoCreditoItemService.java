/*
 * Builds DTOs used to pick payments or credit payments for refunds. Listing methods fetch a page
 * from CreditoService or PagamentoService. They then run one repository query for the whole page
 * to find links to refunds still AGUARDANDO, group them by payment id, and attach each entry's
 * links, or an empty list, to its DTO. Single-id lookups try the credit payment first and fall
 * back to the plain payment. pagamentoIsRefundable combines the payment's flags with the existence
 * of a credit to decide eligibility.
 */
package br.com.ralronex.tributos.service.devolucaocredito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.devolucaocredito.CreditoDevolucaoVinculoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoItemDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.PagamentoDevolucaoVinculoDTO;
import br.com.ralronex.tributos.repository.DevolucaoCreditoItemRepository;
import br.com.ralronex.tributos.service.PagamentoService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class DevolucaoCreditoItemService extends CrudService<DevolucaoCreditoItem, DevolucaoCreditoItemId> {

    private final CreditoService creditoService;
    private final PagamentoService pagamentoService;
    private final DevolucaoCreditoItemRepository devolucaoCreditoItemRepository;

    /**
     * The search string is passed unchanged to creditoService.findByRsql together with the paging.
     */
    public Page<DevolucaoCreditoItemDTO> getPagamentosCreditoParaDevolucoes(String search, Pageable pageable) {
        Page<PagamentoCredito> pagamentos = creditoService.findByRsql(search, pageable);
        Map<Long, List<CreditoDevolucaoVinculoDTO>> vinculosPorCreditoId = buscarVinculosPorCreditoId(pagamentos);

        // Page.map keeps the page's totals and paging while converting content. Credits with no
        // AGUARDANDO link get an empty list, never null.
        return pagamentos.map(credito -> DevolucaoCreditoItemDTO.from(credito, vinculosPorCreditoId.getOrDefault(credito.getId(), Collections.emptyList())));
    }

    private Map<Long, List<CreditoDevolucaoVinculoDTO>> buscarVinculosPorCreditoId(
            Page<PagamentoCredito> pagamentos) {
        Set<Long> ids = extrairIds(pagamentos);
        // An empty page skips the repository query and yields an empty map, so every DTO gets an
        // empty list.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        return devolucaoCreditoItemRepository
                .findVinculoPagamentoCreditoEmDevolucaoBySituacao(ids, SituacaoDevolucaoCredito.AGUARDANDO)
                .stream()
                .collect(Collectors.groupingBy(CreditoDevolucaoVinculoDTO::pagamentoCreditoId));
    }

    /**
     * Collecting into a set drops repeated ids before they are used in the query.
     */
    private Set<Long> extrairIds(Page<PagamentoCredito> pagamentos) {
        return pagamentos.getContent().stream()
                .map(PagamentoCredito::getId)
                .collect(Collectors.toSet());
    }

    public Page<DevolucaoCreditoItemDTO> getPagamentosParaDevolucoes(String search, Pageable pageable) {
        Page<Pagamento> pagamentos = pagamentoService.findPagamentosParaEstorno(search, pageable);
        Map<PagamentoId, List<PagamentoDevolucaoVinculoDTO>> vinculosPorPagamentoId = buscarVinculosPorPagamentoId(pagamentos);

        return pagamentos.map(pagamento -> DevolucaoCreditoItemDTO.from(pagamento, vinculosPorPagamentoId.getOrDefault(
                pagamento.getId(), Collections.emptyList())));
    }

    private Map<PagamentoId, List<PagamentoDevolucaoVinculoDTO>> buscarVinculosPorPagamentoId(
            Page<Pagamento> pagamentos) {
        List<Pagamento> conteudo = pagamentos.getContent();
        // Same empty-page shortcut. Here the Pagamento entities themselves, not ids, are passed to
        // the repository.
        if (conteudo.isEmpty()) {
            return Collections.emptyMap();
        }
        return devolucaoCreditoItemRepository
                .findVinculoPagamentoEmDevolucaoBySituacao(conteudo, SituacaoDevolucaoCredito.AGUARDANDO)
                .stream()
                .collect(Collectors.groupingBy(PagamentoDevolucaoVinculoDTO::pagamentoId));
    }

    /**
     * If an id resolves to both a credit payment and a plain payment, the credit DTO is returned.
     * An id matching neither raises EloValidationException instead of returning null.
     */
    public DevolucaoCreditoItemDTO getDevolucaoCreditoItemDTOToDevolucao(PagamentoId id) {
        DevolucaoCreditoItemDTO dto = getPagamentoCreditoParaDevolucao(id);
        if (Objects.isNull(dto)) {
            dto = getPagamentoParaDevolucao(id);
        }
        if (Objects.isNull(dto)) {
            throw new EloValidationException("Nenhum pagamento ou crédito encontrado para o ID: " + id);
        }
        return dto;
    }

    /**
     * Returns null rather than an empty Optional so getDevolucaoCreditoItemDTOToDevolucao can test
     * for a miss and fall back.
     */
    public DevolucaoCreditoItemDTO getPagamentoParaDevolucao(PagamentoId id) {
        return pagamentoService.findById(id)
                .map(DevolucaoCreditoItemDTO::from)
                .orElse(null);
    }

    public DevolucaoCreditoItemDTO getPagamentoCreditoParaDevolucao(PagamentoId id) {
        return creditoService.findOptionalByPagamentoId(id)
                .map(DevolucaoCreditoItemDTO::from)
                .orElse(null);
    }

    /**
     * A missing payment throws. A payment that is fully devolvido is never refundable. Otherwise
     * an existing credit makes it refundable regardless of estornado. Without a credit it is
     * refundable only when isEstornado is exactly FALSE, so a null estornado gives false.
     */
    public boolean pagamentoIsRefundable(PagamentoId id) {
        Pagamento pagamento = pagamentoService.findById(id)
                .orElseThrow(() -> new EloValidationException("Pagamento não encontrado: " + id));

        if (Boolean.TRUE.equals(pagamento.isDevolvidoTotal())) {
            return false;
        }

        if (creditoService.findOptionalByPagamentoId(id).isPresent()) {
            return true;
        }

        return Boolean.FALSE.equals(pagamento.isEstornado());
    }
}
