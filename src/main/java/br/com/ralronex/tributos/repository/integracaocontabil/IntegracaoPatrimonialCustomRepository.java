/*
 * Contract for hand-written patrimonial integration queries. Nine finders share one shape: a list
 * of dates in, and item DTOs for one kind of movement out, such as inscriptions, cancellations,
 * installment plans, monetary updates and their reversals. Two more methods serve the search
 * screen, one returning totals from a query string and one returning a page of DTOs from a
 * Specification.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoPatrimonialCustomRepository {

    List<ItemIntegracaoPatrimonialDTO> findInscricoesDiversas(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findCancelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornoCancelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornoInscricaoEmDividaAtiva(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornosParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findReabilitacoesParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findAtualizacaoMonetariaParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornosAtualizacaoMonetariaParcelamentos(List<LocalDate> datas);

    /**
     * Takes the search as a raw string rather than a Specification and returns a single totals
     * object.
     */
    TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String querySearchEVO);

    /**
     * Applies the JPA Specification with paging and returns DTOs instead of entities.
     */
    Page<IntegracaoPatrimonialDTO> searchWithTotais(Specification<IntegracaoPatrimonial> specificationWithClauseOr, Pageable pageable);

}
