/*
 * Embeddable composite key for Carne, with value equality over all three fields from @Data.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class CarneId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    /**
     * The sequence name contains placeholders for entidade and exercicio, the other two fields of
     * this key.
     */
    @NotNull
    @EloSequence(sequenceName = "S05Carne_#{entidade}_#{exercicio}", applyOnMerge = true)
    private Long carne;

    public CarneId() {

    }

    public CarneId(@NotNull Long entidade, @NotNull Long exercicio, @NotNull Long carne) {
        this.entidade = entidade;
        this.exercicio = exercicio;
        this.carne = carne;
    }

}
