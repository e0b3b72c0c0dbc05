/*
 * Spring Data repository for AtualizacaoMonetariaCredito that also exposes the JDBC queries of
 * AtualizacaoCreditoCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoCreditoRepository extends CrudRepository<AtualizacaoMonetariaCredito, Long>,
        AtualizacaoCreditoCustomRepository {
}
