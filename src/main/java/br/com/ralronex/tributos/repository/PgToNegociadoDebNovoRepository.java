/*
 * Gives CRUD access to PagamentoNegociadoDebNovo by Long id. It declares no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;

import org.springframework.stereotype.Repository;

@Repository
public interface PgToNegociadoDebNovoRepository extends CrudRepository<PagamentoNegociadoDebNovo, Long> {

}
