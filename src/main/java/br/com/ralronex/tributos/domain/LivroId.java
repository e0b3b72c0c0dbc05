/*
 * Embeddable key built from entidade, exercicio and livro, each of which Bean Validation requires.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
public class LivroId implements Serializable {
    @NotNull(message = "Entidade é obrigatório no Livro")
    private Long entidade;

    @NotNull(message = "Exercício vigente é obrigatório no Livro")
    private Long exercicio;

    @NotNull(message = "Obrigatório um número para o Livro")
    @EloSequence(sequenceName = "S05LIVRODIVIDA_#{entidade}_#{exercicio}", applyOnMerge = true)
    private Long livro;

    public static LivroId of(Long idEntidade, Long exercicio, Long livro) {
        LivroId id = new LivroId();
        id.setEntidade(idEntidade);
        id.setExercicio(exercicio);
        id.setLivro(livro);
        return id;
    }
}
