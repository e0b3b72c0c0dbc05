/*
 * Spring repository for DebitoInscricaoDividaAtiva keyed by Long, declaring nothing beyond the
 * project's CrudRepository base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtiva;

import org.springframework.stereotype.Repository;

@Repository
public interface DebitoInscricaoDividaAtivaRepository extends CrudRepository<DebitoInscricaoDividaAtiva, Long> {

}
