/*
 * Read access to document purpose records (DocumentoFinalidade), through derived queries returning
 * entities and two native queries returning DocumentoFinalidadeProjection rows.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.repository.projections.DocumentoFinalidadeProjection;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Extends ReadOnlyRepository instead of the CrudRepository used by the sibling repositories.
 */
@Repository
public interface DocumentoFinalidadeRepository extends ReadOnlyRepository<DocumentoFinalidade, Long> {

	/**
	 * Filters by entity, year and document type together, unlike the next method, which spans
	 * every entity and year.
	 */
	List<DocumentoFinalidade> findByEntidadeAndExercicioAndTipoDocumentoId(Long entidade, Long exercicio, Long tipoDocumentoId);

	List<DocumentoFinalidade> findByTipoDocumentoId(Long tipoDocumentoId); 
	
	/**
	 * Lists every purpose of the entity and year, active or not, sorted by year, type and
	 * sequence. It does not select IDKEY, so rows carry no id column.
	 */
	@Query(value = "SELECT DESCRICAO,            "
			     + "       EXERCICIO,            "
			     + "       SEQUENCIA,            "
			     + "       TIPODOCUMENTO       "
      			 + "  FROM TRIBDOCUMENTOFINALIDADE  "
			     + "  WHERE ENTIDADE = :ENTIDADE    "
			     + "   AND EXERCICIO = :EXERCICIO   "
			     + "  ORDER BY EXERCICIO, TIPODOCUMENTO, SEQUENCIA", 
			     nativeQuery = true)
	List<DocumentoFinalidadeProjection> getFinalidade(@Param("ENTIDADE") Long entidade, 
			                                         @Param("EXERCICIO") Long exercicio);
	
	/**
	 * Same listing narrowed to one document type and to rows with ATIVO = 'S', exposing IDKEY
	 * under the alias ID so callers can identify each row.
	 */
	@Query(value = "SELECT IDKEY AS ID,            "
		     + "       DESCRICAO,            "
		     + "       EXERCICIO,            "
		     + "       SEQUENCIA,            "
		     + "       TIPODOCUMENTO       "
			 + "  FROM TRIBDOCUMENTOFINALIDADE  "
		     + "  WHERE ENTIDADE = :ENTIDADE    "
		     + "   AND EXERCICIO = :EXERCICIO   "
		     + "   AND TIPODOCUMENTO = :TIPODOCUMENTO   "
		     + "   AND ATIVO = 'S'  "
		     + "  ORDER BY EXERCICIO, TIPODOCUMENTO, SEQUENCIA", 
		     nativeQuery = true)
	List<DocumentoFinalidadeProjection> getFinalidadeByTipoDocumento(@Param("ENTIDADE") Long entidade, 
			                                                         @Param("EXERCICIO") Long exercicio, 
                                                                     @Param("TIPODOCUMENTO") Long tipoDocumento);
	
}
