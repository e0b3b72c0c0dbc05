/*
 * Composite key of a request: entity, fiscal year and a request number. The request number is
 * filled by a named sequence whose name embeds the other two key fields.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class RequerimentoId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    /**
     * The sequence name contains #{entidade} and #{exercicio} placeholders, so the number depends
     * on those two fields being set first.
     */
    @NotNull
    @EloSequence(
            sequenceName = "S05REQUERIMENTO_#{entidade}_#{exercicio}",
            applyOnMerge = true
    )
    private Long requerimento;

    public static RequerimentoId from(Long entidade, Long exercicio, Long requerimento) {
        RequerimentoId requerimentoId = new RequerimentoId();
        requerimentoId.entidade = entidade;
        requerimentoId.exercicio = exercicio;
        requerimentoId.requerimento = requerimento;
        return requerimentoId;
    }

}
