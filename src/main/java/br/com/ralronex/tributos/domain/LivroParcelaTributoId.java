/*
 * Composite key for LivroParcelaTributo made of two lazily fetched many-to-one links, one to
 * LivroRegistro over four columns and one to DebitoParcelaTributo over iddebitoparcelareceita.
 * Lombok's generated equals compares the two referenced objects.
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

import lombok.Data;

@Embeddable
@Data
public class LivroParcelaTributoId implements Serializable {
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
    })
    private LivroRegistro livroRegistro;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo debitoParcelaTributo;
}
