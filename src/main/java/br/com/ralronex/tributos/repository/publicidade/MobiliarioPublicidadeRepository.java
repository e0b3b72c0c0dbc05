/*
 * Repository for MobiliarioPublicidade keyed by Long. Its body is empty, so every operation comes
 * from CrudRepository.
 */
package br.com.ralronex.tributos.repository.publicidade;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;

import org.springframework.stereotype.Repository;

@Repository
public interface MobiliarioPublicidadeRepository extends CrudRepository<MobiliarioPublicidade, Long> {

}
