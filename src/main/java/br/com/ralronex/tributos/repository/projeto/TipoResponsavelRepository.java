/*
 * Repository for TipoResponsavel keyed by Long, with every operation inherited from the
 * CrudRepository base.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.TipoResponsavel;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoResponsavelRepository extends CrudRepository<TipoResponsavel, Long> {
}
