/*
 * Repository for InstrucaoBoleto entities keyed by Long, offering only inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.InstrucaoBoleto;

public interface InstrucaoBoletoRepository extends CrudRepository<InstrucaoBoleto, Long> {

}
