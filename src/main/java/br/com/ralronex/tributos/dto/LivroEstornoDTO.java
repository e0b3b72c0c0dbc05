/*
 * Pairs one reversal with its deduction reason. getEstornoComMotivoDeducao copies the reason onto
 * the wrapped reversal in place and returns that same object.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.MotivoDeducao;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LivroEstornoDTO {

    @NotNull
    private LivroParcelaEstornoDTO estorno;

    @NotNull
    private MotivoDeducao motivoDeducao;

    public LivroParcelaEstornoDTO getEstornoComMotivoDeducao() {
        this.getEstorno().setMotivoDeducao(this.getMotivoDeducao());
        return this.getEstorno();
    }

}
