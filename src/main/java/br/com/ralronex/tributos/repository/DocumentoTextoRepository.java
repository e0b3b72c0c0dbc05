/*
 * Spring Data repository for document texts. It adds one derived query that picks the text to use
 * for an entity, exercise and document type.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoTexto;
import br.com.ralronex.tributos.domain.DocumentoTextoId;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Extends both the project's CrudRepository and JpaRepository for the same entity and composite
 * key, so callers also get JpaRepository operations on this bean.
 */
public interface DocumentoTextoRepository
        extends CrudRepository<DocumentoTexto, DocumentoTextoId>,
                JpaRepository<DocumentoTexto, DocumentoTextoId> {

    /**
     * Filters by the three id parts, then sorts by padrao descending and sequencia ascending, and
     * takes the first row. Rows with the highest padrao win, and among them the lowest sequence.
     * The result is empty when no text exists for that combination.
     */
    Optional<DocumentoTexto> findFirstByIdEntidadeAndIdExercicioAndIdTipoDocumentoOrderByPadraoDescIdSequenciaAsc(
            Long entidade,
            Long exercicio,
            Long tipoDocumento
    );
}
