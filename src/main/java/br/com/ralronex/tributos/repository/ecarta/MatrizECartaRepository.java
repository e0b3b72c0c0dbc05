/*
 * Repository of MatrizECarta entities keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.ecarta;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ecarta.MatrizECarta;

public interface MatrizECartaRepository extends CrudRepository<MatrizECarta, Long> {
}
