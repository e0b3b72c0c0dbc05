/*
 * Spring Data repository for SisObraDSM, with a derived lookup by year and month.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraDSM;

public interface SisObraDSMRepository extends CrudRepository<SisObraDSM, Long> {

    SisObraDSM findByAnoAndMes(Long ano, Long mes);

}
