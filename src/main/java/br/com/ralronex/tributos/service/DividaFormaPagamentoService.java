/*
 * Looks up which payment forms apply to a debt. Two methods forward straight to the repository.
 * The paged lookup builds an RSQL filter fixed to one debt id, optionally narrowed by the caller's
 * search. It runs that filter through CrudService.findByRsql and maps each DividaFormaPagamento
 * row to its payment form.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoRepository;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class DividaFormaPagamentoService extends CrudService<DividaFormaPagamento, Long> {

    private final DividaFormaPagamentoRepository dividaFormaPagamentoRepository;

    public DividaFormaPagamentoService(DividaFormaPagamentoRepository dividaFormaPagamentoRepository) {
        this.dividaFormaPagamentoRepository = dividaFormaPagamentoRepository;
    }

    /**
     * The divida argument is passed as the guia recolhimento parameter of the repository query.
     */
    public DividaFormaPagamento findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(Long entidade, Long exercicio, Long divida, Long formaPagamento) {
        return dividaFormaPagamentoRepository.findByEntidadeAndExercicioAndGuiaRecolhimentoAndFormaPagamentoId(entidade, exercicio, divida, formaPagamento);
    }

    public List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> debitos, Long formaPagamento, Long exercicio) {
        return dividaFormaPagamentoRepository.findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(debitos, formaPagamento, exercicio);
    }

    public Page<FormaPagamento> findFormasPagamentoByDividaIdAndRsql(Long id, String search, Pageable pageable) {
        // Paging data such as the total count comes from the underlying query; only the page
        // content is mapped to payment forms.
        return findByDividaIdAndRsql(id, search, pageable).map(DividaFormaPagamento::getFormaPagamento);
    }

    private Page<DividaFormaPagamento> findByDividaIdAndRsql(Long id, String search, Pageable pageable) {
        // A non-blank search with unbalanced parentheses is refused before it is placed inside the
        // filter's own parentheses.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // Wrapping the search in parentheses keeps the debt id condition on every alternative. For
        // id 7 and search "codigo==1 or codigo==2" the filter is "divida.id == 7 and (codigo==1 or
        // codigo==2)". A blank search gives "divida.id == 7 " with a trailing space.
        final String finalRsql = String.format("divida.id == %d %s",
                id, StringUtils.isBlank(search) ? "" : "and (" + search + ")");

        return findByRsql(finalRsql, pageable);
    }
}
