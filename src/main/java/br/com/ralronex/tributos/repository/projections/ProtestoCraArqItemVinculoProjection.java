/*
 * Query projection of six Long columns. Each getter name must match a result alias of the query
 * exactly.
 */
package br.com.ralronex.tributos.repository.projections;

public interface ProtestoCraArqItemVinculoProjection {
	Long getProtestoCraArqItemId();

	Long getEntidade();

	Long getNumeroProtesto();

	Long getExercicioProtesto();

	Long getNumeroCda();

	Long getExercicioCda();
}
