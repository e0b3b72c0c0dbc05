/*
 * Parameters that identify a project calculation, namely entity, exercise, project, an optional
 * item and utilizacao, usually built from a project's composite key.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.projeto.ProjetoPK;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CalculoProjetoParams {

    private Long entidade;

    private Long exercicio;

    private Long projeto;

    private Long projetoItem;

    private Long utilizacao;

    /**
     * True exactly when projetoItem is set, and utilizacao plays no part in the choice.
     */
    public boolean isPorItem() {
        return projetoItem != null;
    }

    /**
     * Copies entity, exercise and project from projetoPK in constructor order, and a null
     * projetoPK throws NullPointerException.
     */
    public static CalculoProjetoParams from(ProjetoPK projetoPK, Long projetoItem, Long utilizacao) {
        return new CalculoProjetoParams(
                projetoPK.getEntidade(),
                projetoPK.getExercicio(),
                projetoPK.getProjeto(),
                projetoItem,
                utilizacao);
    }
}
