/*
 * Carries the tipo, entidade, exercicio and lote of a request; bean validation rejects it when any
 * of the four is null.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SolicitacaoIntegracaoDTO {
    @NotNull
    private TipoMovimento tipo;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long lote;

}
