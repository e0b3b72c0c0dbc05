/*
 * Repository for SituacaoPublicidade keyed by Long. Its body is empty, so all behaviour comes from
 * the CrudRepository base.
 */
package br.com.ralronex.tributos.repository.publicidade;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.publicidade.SituacaoPublicidade;

import org.springframework.stereotype.Repository;

@Repository
public interface SituacaoPublicidadeRepository extends CrudRepository<SituacaoPublicidade, Long> {

}
