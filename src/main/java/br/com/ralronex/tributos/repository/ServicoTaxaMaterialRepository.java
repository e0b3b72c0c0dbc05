/*
 * Spring Data repository for ServicoTaxaMaterial rows keyed by the composite
 * ServicoTaxaMaterialId.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterialId;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ServicoTaxaMaterialRepository extends CrudRepository<ServicoTaxaMaterial, ServicoTaxaMaterialId> {
    /**
     * The derived query must match all three values at once: request type id, fiscal year id and
     * entity id.
     */
    List<ServicoTaxaMaterial> findByTipoRequerimentoIdAndIdExercicioAndIdEntidade(Long tipoRequerimentoId, Long idExercicio, Long idEntidade);
}
