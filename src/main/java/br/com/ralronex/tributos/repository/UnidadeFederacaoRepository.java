/*
 * Data access for UnidadeFederacao entities by Long id, with two lookups by the unidadeFederacao
 * text.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.UnidadeFederacao;

import java.util.List;

public interface UnidadeFederacaoRepository extends CrudRepository<UnidadeFederacao,Long> {
    UnidadeFederacao findByPaisIdAndUnidadeFederacao(Long paisId , String unidadeFederacao);
    /**
     * Ignores case and is not limited to one pais, so several matches can come back, hence a list
     * rather than the single result above.
     */
    List<UnidadeFederacao> findByUnidadeFederacaoIgnoreCase(String unidadeFederacao);
}
