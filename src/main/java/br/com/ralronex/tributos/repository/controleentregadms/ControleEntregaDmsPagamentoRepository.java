/*
 * CRUD repository for ControleEntregaDmsPagamento keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.controleentregadms;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.controleentregadms.ControleEntregaDmsPagamento;

import org.springframework.stereotype.Repository;

@Repository
public interface ControleEntregaDmsPagamentoRepository extends CrudRepository<ControleEntregaDmsPagamento, Long> {

}
