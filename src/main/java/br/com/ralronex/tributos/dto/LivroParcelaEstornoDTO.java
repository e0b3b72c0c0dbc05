/*
 * Carries the four required keys entidade, exercicio, livro and sequencia plus an optional
 * MotivoDeducao; the @NotNull checks apply only when the object is bean-validated.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.MotivoDeducao;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LivroParcelaEstornoDTO {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long livro;

    @NotNull
    private Long sequencia;

    private MotivoDeducao motivoDeducao;
}
