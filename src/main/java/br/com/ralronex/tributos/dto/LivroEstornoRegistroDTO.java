/*
 * Carries a non-empty batch of reversals that share one deduction reason.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.MotivoDeducao;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LivroEstornoRegistroDTO {

    @NotEmpty
    private List<LivroParcelaEstornoDTO> estornos;

    @NotNull
    private MotivoDeducao motivoDeducao;

    public List<LivroParcelaEstornoDTO> getEstornosComMotivoDeducao() {
        // peek sets the shared reason on each element in place, and collect then puts those same
        // objects into a new list, so the stored items change too.
        return this.getEstornos().stream().peek(livroEstorno -> livroEstorno.setMotivoDeducao(this.getMotivoDeducao())).collect(Collectors.toList());
    }

}
