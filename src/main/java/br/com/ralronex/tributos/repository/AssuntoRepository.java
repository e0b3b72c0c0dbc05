/*
 * CRUD repository for protocolo Assunto entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protocolo.Assunto;

public interface AssuntoRepository extends CrudRepository<Assunto, Long> {
}
