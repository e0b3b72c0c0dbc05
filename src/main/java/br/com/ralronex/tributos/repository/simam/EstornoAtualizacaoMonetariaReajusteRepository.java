/*
 * Persistence interface for EstornoAtualizacaoMonetariaReajuste rows, addressed by the composite
 * EstornoAtualizacaoMonetariaReajusteId key; it adds nothing to the inherited CrudRepository
 * operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaReajusteRepository extends
        CrudRepository<EstornoAtualizacaoMonetariaReajuste, EstornoAtualizacaoMonetariaReajusteId> {
}
