/*
 * Spring repository for PgfnConfiguracao entities keyed by Long, whose lookup by entidade and
 * exercicio returns the entity directly, so a missing match comes back null.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnConfiguracaoRepository extends CrudRepository<PgfnConfiguracao, Long> {

    PgfnConfiguracao findByEntidadeAndExercicio(Long entidade, Long exercicio);

}
