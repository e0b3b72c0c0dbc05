/*
 * Composite key of a penalty made of entity, year and penalty number, with Lombok value equality
 * over all three. The number comes from a sequence whose name is templated from entidade and
 * exercicio, so each entity and year pair is numbered separately, also on merge.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@Data
@Embeddable
public class PenalidadeId implements Serializable {

    private Long entidade;
    private Long exercicio;

    @EloSequence(sequenceName = "S05PENALIDADE_#{entidade}_#{exercicio}", applyOnMerge = true)
    private Long penalidade;

    /**
     * Builds a key from the three given parts; nothing is checked or generated here.
     */
    public static PenalidadeId from(Long entidade, Long exercicio, Long penalidade) {
        PenalidadeId penalidadeId = new PenalidadeId();
        penalidadeId.entidade = entidade;
        penalidadeId.exercicio = exercicio;
        penalidadeId.penalidade = penalidade;
        return penalidadeId;
    }


}
