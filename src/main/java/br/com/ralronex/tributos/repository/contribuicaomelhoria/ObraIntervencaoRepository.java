/*
 * Repository for ObraIntervencao keyed by the composite ObraIntervencaoId. It extends
 * ReadOnlyRepository rather than CrudRepository and declares nothing more.
 */
package br.com.ralronex.tributos.repository.contribuicaomelhoria;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.ObraIntervencao;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.ObraIntervencaoId;

import org.springframework.stereotype.Repository;

@Repository
public interface ObraIntervencaoRepository extends ReadOnlyRepository<ObraIntervencao, ObraIntervencaoId> {
}
