/*
 * Combines generic CRUD for ConsultaDebito with the custom query methods, which Spring Data routes
 * to ConsultaDebitoRepositoryImpl.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConsultaDebito;

import org.springframework.stereotype.Repository;

@Repository
public interface ConsultaDebitoRepository extends CrudRepository<ConsultaDebito, Long>, ConsultaDebitoCustomRepository {
}
