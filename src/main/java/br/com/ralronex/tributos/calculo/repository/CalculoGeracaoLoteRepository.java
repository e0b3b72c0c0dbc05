/*
 * Combines CRUD access to CalculoGeracaoLote with the custom fragment whose loadItensLoteImpressao
 * is written in CalculoGeracaoLoteRepositoryImpl.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;

import org.springframework.stereotype.Repository;

@Repository
public interface CalculoGeracaoLoteRepository extends CrudRepository<CalculoGeracaoLote, Long>, CalculoGeracaoLoteCustomRepository {
}
