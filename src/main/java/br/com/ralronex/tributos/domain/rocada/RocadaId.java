/*
 * Embeddable composite key of entidade, exercicio and rocada, all required, with Lombok-generated
 * accessors, equals and hashCode.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Embeddable
@Data
@ToString
public class RocadaId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    /**
     * The EloSequence name template includes exercicio, and applyOnMerge is set to true.
     */
    @NotNull
    @EloSequence(sequenceName = "S05ROCADA_#{exercicio}", applyOnMerge = true)
    private Long rocada;

}
