/*
 * CRUD access to Contencioso entities keyed by Long, using only inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Contencioso;

import org.springframework.stereotype.Repository;

@Repository
public interface ContenciosoRepository extends CrudRepository<Contencioso, Long> {}
