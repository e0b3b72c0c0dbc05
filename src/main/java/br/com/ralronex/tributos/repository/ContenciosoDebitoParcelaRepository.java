/*
 * CRUD access to ContenciosoDebitoParcela entities identified by the composite
 * ContenciosoDebitoParcelaId key, using only inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcelaId;

public interface ContenciosoDebitoParcelaRepository extends CrudRepository<ContenciosoDebitoParcela, ContenciosoDebitoParcelaId> {

}
