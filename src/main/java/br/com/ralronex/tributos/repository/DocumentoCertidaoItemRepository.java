/*
 * Exposes only the inherited CRUD operations for DocumentoCertidaoItem, identified by the
 * composite DocumentoCertidaoItemId key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoCertidaoItem;
import br.com.ralronex.tributos.domain.DocumentoCertidaoItemId;

import org.springframework.stereotype.Repository;

@Repository
public interface DocumentoCertidaoItemRepository extends CrudRepository<DocumentoCertidaoItem, DocumentoCertidaoItemId> {

}
