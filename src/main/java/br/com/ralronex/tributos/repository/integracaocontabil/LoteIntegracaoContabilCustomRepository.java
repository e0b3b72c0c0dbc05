/*
 * Declares one custom query method that searches LoteIntegracaoContabil records page by page.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.dto.loteIntegracaocontabil.LoteIntegracaoContabilSearchResponse;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface LoteIntegracaoContabilCustomRepository {

    /**
     * Takes the filter as a Specification and the offset, size and sort from the Pageable, and
     * returns LoteIntegracaoContabilSearchResponse rows instead of entities.
     */
    Page<LoteIntegracaoContabilSearchResponse> searchLoteWithTotais(
            Specification<LoteIntegracaoContabil> specification,
            Pageable pageable);
}
