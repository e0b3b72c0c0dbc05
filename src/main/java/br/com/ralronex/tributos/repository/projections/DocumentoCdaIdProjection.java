/*
 * Projection of four Long columns, each getter reading the result column of the same name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface DocumentoCdaIdProjection {
    Long getEntidade();
    Long getNumeroCda();
    Long getExercicioCda();
    Long getId();
}
