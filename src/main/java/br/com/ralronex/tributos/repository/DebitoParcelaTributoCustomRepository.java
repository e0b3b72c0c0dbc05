/*
 * Declares filter-driven queries over installment tax rows, taking DebitoFilterParams plus parcela
 * or tributo lists, and DebitoParcelaTributoRepository adds them to its own declared queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.TributoDTO;
import br.com.ralronex.tributos.params.DebitoFilterParams;
import br.com.ralronex.tributos.params.DebitoTributoPorcentagemParams;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface DebitoParcelaTributoCustomRepository {

    /**
     * Returns one page, while sumValorByDebitoAndAberto takes the same filter and parcelas
     * arguments without paging, so a caller can pair a page with its total.
     */
    Page<CancelamentoDebitoTributoDTO> findByDebitoAndAberto(DebitoFilterParams filtro, List<Integer> parcelas, Pageable pageable);

    BigDecimal sumValorByDebitoAndAberto(DebitoFilterParams filtro, List<Integer> parcelas);

    List<TributoDTO> findDebitoDescricao(DebitoFilterParams filtro, List<Integer> tributos);

    List<CancelamentoDebitoTributoDTO> findDebitoParcelaTributoCancelamento(DebitoFilterParams filtro, DebitoTributoPorcentagemParams porcentagemParams, List<Integer> tributos);
}
