/*
 * Declares the Spring repository bean for TransferenciaDebito entities keyed by Long, with no
 * extra queries.
 */
package br.com.ralronex.tributos.repository.transferenciadebito;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebito;

import org.springframework.stereotype.Repository;

@Repository
public interface TransferenciaDebitoRepository extends CrudRepository<TransferenciaDebito, Long> {

}
