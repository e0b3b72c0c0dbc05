/*
 * Query projection of two Long values and one text, matched by alias name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface CadastroMobiliarioSolicitacaoAlvaraProjection {

    Long getExercicio();

    Long getNumeroSolicitacao();

    String getProtocoloRedeSim();
}
