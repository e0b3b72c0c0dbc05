/*
 * Composite key of a register entry: a lazy reference to the book, joined on three columns, plus a
 * required sequence number. @Data bases equality on both fields, and the of factory builds the
 * book reference from its three key parts.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@NoArgsConstructor
public class LivroRegistroId implements Serializable {

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro")
    })
    private Livro livro;

    @NotNull(message = "Obrigatório uma sequência para o Livro")
    private Long sequencia;

    /**
     * Builds the book reference through Livro.of from a fresh LivroId rather than loading the
     * book.
     */
    public static LivroRegistroId of(Long entidade, Long exercicio, Long livro, Long sequencia) {
        var id = new LivroRegistroId();
        id.setLivro(Livro.of(LivroId.of(entidade, exercicio, livro)));
        id.setSequencia(sequencia);
        return id;
    }
}
