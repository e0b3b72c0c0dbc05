/*
 * Spring Data repository for exemption deductions, keyed by the composite DeducaoIsencaoId and
 * declaring nothing beyond the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoIsencao;
import br.com.ralronex.tributos.domain.simam.DeducaoIsencaoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoIsencaoRepository extends CrudRepository<DeducaoIsencao, DeducaoIsencaoId> {
}
