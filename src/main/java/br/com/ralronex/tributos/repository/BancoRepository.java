/*
 * CRUD repository for Banco entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Banco;

public interface BancoRepository extends CrudRepository<Banco, Long> {}
