/*
 * Query projection of four Long fields plus a description, bound by getter name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface DocumentoFinalidadeProjection {
	
	Long getId();
	
	Long getExercicio();

	Long getTipoDocumento();

	Long getSequencia();

	String getDescricao();
}
