/*
 * Spring Data repository for ProtestoRemessaIrregular entities keyed by String, with only the
 * inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaIrregular;

import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoRemessaIrregularRepository extends CrudRepository <ProtestoRemessaIrregular, String> {
}
