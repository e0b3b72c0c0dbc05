/*
 * Key of a fine range that embeds the whole owning setting, whose three key columns plus
 * diaInicial identify the row. The setting is lazy and hidden from JSON and the metamodel.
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a fine range of a correction setting: the setting and the first day of the range.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class EntidadeCorrecaoMultaId implements Serializable {

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // The columns are written on insert from the setting's key but never updated, so pointing
        // an existing range at another setting has no effect in the database.
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
        @JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false)
    })
    private EntidadeCorrecao entidadeCorrecao;

    private Long diaInicial;
}
