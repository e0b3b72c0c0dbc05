/*
 * Repository for AtualizacaoAlvaraVencidoMobiliarioLog rows. Unlike the other repositories here,
 * it extends Spring Data's own CrudRepository instead of the core support one.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.AtualizacaoAlvaraVencidoMobiliarioLog;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoAlvaraVencidoMobiliarioLogRepository
		extends CrudRepository<AtualizacaoAlvaraVencidoMobiliarioLog, Long> {

}
