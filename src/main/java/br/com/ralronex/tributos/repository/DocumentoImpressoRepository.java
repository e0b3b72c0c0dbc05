/*
 * Lookup of printed-document records, built directly on JpaRepository rather than the project
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.DocumentoImpresso;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentoImpressoRepository extends JpaRepository<DocumentoImpresso, Long> {

  /**
   * Returns at most one record for the document. With no sort given, the query does not define
   * which row is first when several share the same documento.
   */
  Optional<DocumentoImpresso> findFirstByDocumentoId(Long documentoId);

}
