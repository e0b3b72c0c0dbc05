/*
 * Composite key of entidade, exercicio and projeto that can be embedded in an entity. Lombok
 * builds equals and hashCode over all three fields, as a JPA key needs.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@NoArgsConstructor
@Setter
@ToString
@Embeddable
@EqualsAndHashCode
public class ProjetoPK implements Serializable {

    private Long entidade;
    private Long exercicio;

    /**
     * The sequence name holds placeholders named after the other two key fields.
     */
    @EloSequence(sequenceName = "s05cdsprojeto_#{entidade}_#{exercicio}", applyOnMerge = true)
    private Long projeto;

    /**
     * Builds the key through the setters, and any argument may be null.
     */
    public static ProjetoPK from(Long entidade, Long exercicio, Long projeto) {
        ProjetoPK projetoPK = new ProjetoPK();
        projetoPK.setEntidade(entidade);
        projetoPK.setExercicio(exercicio);
        projetoPK.setProjeto(projeto);
        return projetoPK;
    }
}
