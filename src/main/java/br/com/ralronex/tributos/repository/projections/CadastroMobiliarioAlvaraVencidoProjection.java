/*
 * Query projection of three Long values, bound to result aliases by getter name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface CadastroMobiliarioAlvaraVencidoProjection {

    Long getCadastroMobiliarioId();

    Long getSituacaoAtualId();

    Long getSituacaoSequencia();
}
