/*
 * Persistence access for LoteGeracaoBoleto lotes keyed by Long, with only the inherited
 * operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoleto;

import org.springframework.stereotype.Repository;

@Repository
public interface LoteGeracaoBoletoRepository extends CrudRepository<LoteGeracaoBoleto, Long> {
}
