/*
 * Plain CRUD repository for ArrecadacaoCreditoPagamentoCredito, with a Long key and no queries of
 * its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoPagamentoCreditoRepository
        extends CrudRepository<ArrecadacaoCreditoPagamentoCredito, Long> {
}
