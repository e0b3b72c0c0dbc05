/*
 * Repository for ItemConstrucaoCivil keyed by Long. It takes all its operations from the shared
 * CrudRepository base.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;

import org.springframework.stereotype.Repository;

@Repository
public interface ItemConstrucaoCivilRepository extends CrudRepository<ItemConstrucaoCivil, Long> {
}
