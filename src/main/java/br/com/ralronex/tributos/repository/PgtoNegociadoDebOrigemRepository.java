/*
 * Reads PagamentoNegociadoDebOrigem rows by the composite PagNegDebOrigemId. It extends
 * ReadOnlyRepository rather than CrudRepository and adds no queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.PagNegDebOrigemId;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;

import org.springframework.stereotype.Repository;

@Repository
public interface PgtoNegociadoDebOrigemRepository extends ReadOnlyRepository<PagamentoNegociadoDebOrigem,
    PagNegDebOrigemId> {

}
