/*
 * CRUD access to ContaBancaria, plus a derived lookup by the conta field that returns an Optional.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContaBancaria;

import java.util.Optional;

public interface ContaBancariaRepository extends CrudRepository<ContaBancaria, Long> {

    Optional<ContaBancaria> findByConta(String conta);
}
