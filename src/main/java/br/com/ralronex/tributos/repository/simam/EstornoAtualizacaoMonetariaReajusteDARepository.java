/*
 * Persistence interface for EstornoAtualizacaoMonetariaReajusteDA rows, addressed by the composite
 * EstornoAtualizacaoMonetariaReajusteDAId key; it declares nothing beyond the inherited
 * CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaReajusteDARepository extends
        CrudRepository<EstornoAtualizacaoMonetariaReajusteDA, EstornoAtualizacaoMonetariaReajusteDAId> {
}
