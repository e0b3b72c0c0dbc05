/*
 * A second repository over EstornoDeducaoCredito with a Long key. This one extends the project's
 * CrudRepository instead of Spring's and adds no methods.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDeducaoCreditoCustomRepository extends CrudRepository<EstornoDeducaoCredito, Long> {

}
