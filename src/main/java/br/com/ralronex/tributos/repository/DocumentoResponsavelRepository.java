/*
 * Spring Data repository for document responsible parties, keyed by the composite
 * DocumentoResponsavelId, with only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoResponsavel;
import br.com.ralronex.tributos.domain.DocumentoResponsavelId;

import org.springframework.stereotype.Repository;

/**
 * No custom queries; all access goes through the base CrudRepository methods.
 */
@Repository
public interface DocumentoResponsavelRepository extends CrudRepository<DocumentoResponsavel, DocumentoResponsavelId> {
}
