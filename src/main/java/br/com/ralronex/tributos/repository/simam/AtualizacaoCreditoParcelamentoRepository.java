/*
 * Combines generic CRUD operations keyed by AtualizacaoCreditoParcelamentoId with the JDBC queries
 * of AtualizacaoCreditoParcelamentoCustomRepository, so callers use one repository for both.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoCreditoParcelamentoRepository extends CrudRepository<AtualizacaoCreditoParcelamento, AtualizacaoCreditoParcelamentoId>, AtualizacaoCreditoParcelamentoCustomRepository {

}
