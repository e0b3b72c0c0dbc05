/*
 * Persistence interface for EstornoAtualizacaoMonetariaApropriacaoDA rows, addressed by the
 * composite EstornoAtualizacaoMonetariaApropriacaoDAId key; it declares nothing beyond the
 * inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaApropriacaoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaApropriacaoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaApropriacaoDARepository
        extends CrudRepository<EstornoAtualizacaoMonetariaApropriacaoDA, EstornoAtualizacaoMonetariaApropriacaoDAId> {
}
