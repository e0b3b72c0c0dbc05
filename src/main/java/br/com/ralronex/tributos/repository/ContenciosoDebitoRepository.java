/*
 * CRUD access to ContenciosoDebito entities keyed by the composite ContenciosoDebitoID, with no
 * additional queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;

public interface ContenciosoDebitoRepository extends CrudRepository<ContenciosoDebito, ContenciosoDebitoID> {
}
