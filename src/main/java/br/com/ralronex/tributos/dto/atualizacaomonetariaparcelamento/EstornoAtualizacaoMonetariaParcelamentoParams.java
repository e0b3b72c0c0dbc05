/*
 * Request to reverse a monetary update: the update id and reversal reason are required, and the
 * note needs non-whitespace text when validated.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class EstornoAtualizacaoMonetariaParcelamentoParams {

    @NotBlank
    private String observacao;

    @NotNull
    private Long idAtualizacao;

    @NotNull
    private Long motivoEstorno;
}
