/*
 * Repository for ModalidadePublicidade keyed by Long. It declares nothing itself and inherits
 * every operation from CrudRepository.
 */
package br.com.ralronex.tributos.repository.publicidade;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.publicidade.ModalidadePublicidade;

import org.springframework.stereotype.Repository;

@Repository
public interface ModalidadePublicidadeRepository extends CrudRepository<ModalidadePublicidade, Long> {

}
