/*
 * Repository for Construtora entities keyed by Long, with no methods beyond the shared
 * CrudRepository base.
 */
package br.com.ralronex.tributos.repository.projeto.construtora;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.construtora.Construtora;

import org.springframework.stereotype.Repository;

@Repository
public interface ConstrutoraRepository extends CrudRepository<Construtora, Long> {
}
