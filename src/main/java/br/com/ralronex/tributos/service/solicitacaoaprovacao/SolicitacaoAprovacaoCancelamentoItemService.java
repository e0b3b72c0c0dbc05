/*
 * Stores the cancellation items that belong to an approval request and looks up pending
 * installment data for debit installments. Lookups go either straight to the repository with given
 * ids, or first gather ids from the open installments that match a filter and then reuse that same
 * id lookup. Each new item is built from its DTO and saved one at a time through the inherited
 * save.
 */
package br.com.ralronex.tributos.service.solicitacaoaprovacao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItem;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemDTO;
import br.com.ralronex.tributos.params.DebitoFilterParams;
import br.com.ralronex.tributos.repository.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemRepository;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class SolicitacaoAprovacaoCancelamentoItemService
        extends CrudService<SolicitacaoAprovacaoCancelamentoItem, Long> {
    private final SolicitacaoAprovacaoCancelamentoItemRepository repository;
    private final DebitoParcelaTributoService debitoParcelaTributoService;

    public List<DebitoParcelaTributoDTO> findDebitoParcelaPendentesByIdsDebitoParcelaTributoAndSituacao(
            List<Long> ids) {
        return repository.findDebitoParcelaPendentesByIdsDebitoParcelaTributoAndSituacao(ids);
    }

    public List<DebitoParcelaTributoDTO> findDebitoParcelaPendentesByFiltro(
            DebitoFilterParams filtros) {
        // Pageable.unpaged() loads every matching open installment in one page. Each installment
        // can carry several receita ids, so three installments with two ids each give six ids. An
        // empty result reaches the repository as an empty list.
        var ids = debitoParcelaTributoService.findByDebitoAndAberto(filtros, Pageable.unpaged()).getContent().stream()
                .flatMap(parcela -> parcela.getIddebitoparcelareceitas().stream())
                .collect(Collectors.toList());
        return this.findDebitoParcelaPendentesByIdsDebitoParcelaTributoAndSituacao(ids);
    }

    /**
     * Each DTO becomes its own entity and is saved separately with null as the second argument.
     * The saved entities come back in the same order as the input, and an empty input list returns
     * an empty list.
     */
    public List<SolicitacaoAprovacaoCancelamentoItem> create(
            List<SolicitacaoAprovacaoCancelamentoItemDTO> dtos) {
        return dtos.stream()
                .map(dto -> save(
                        SolicitacaoAprovacaoCancelamentoItem.from(dto),
                        null))
                .collect(Collectors.toList());
    }
}
