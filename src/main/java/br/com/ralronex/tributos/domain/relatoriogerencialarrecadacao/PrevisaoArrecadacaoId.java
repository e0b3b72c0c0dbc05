/*
 * Composite key made of entidade, exercicio and idPrevisaoArrecadacao, embedded as an identifier.
 * The of factory fills all three parts in one call, and toString joins them with slashes.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class PrevisaoArrecadacaoId implements Serializable {

    private Long entidade;
    private Long exercicio;

    /**
     * With applyOnMerge set, the value is meant to come from the s05idprevisaoarrecadacao sequence
     * on merge as well.
     */
    @EloSequence(sequenceName = "s05idprevisaoarrecadacao", applyOnMerge = true)
    private Long idPrevisaoArrecadacao;

    public static PrevisaoArrecadacaoId of(Long entidade, Long exercicio, Long idPrevisaoArrecadacao) {
        PrevisaoArrecadacaoId id = new PrevisaoArrecadacaoId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        id.setIdPrevisaoArrecadacao(idPrevisaoArrecadacao);
        return id;
    }

    @Override
    public String toString() {
        // For example, of(1L, 7L, 42L) prints as 1/7/42, and a null part prints as null.
        return String.format("%s/%s/%s", entidade, exercicio, idPrevisaoArrecadacao);
    }

}
