/*
 * Links a correction setting to one dívida. The composite key holds all four columns, and the
 * dívida relation reads back through the same columns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Debt kind (dívida) that a correction setting applies to.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBENTCORRDIVIDA")
public class EntidadeCorrecaoDivida implements EloEntity<EntidadeCorrecaoDividaId>, Serializable {

    /**
     * Holds entidade, exercício, sequência and guiarecolhimento; these are the only writable
     * copies of those columns.
     */
    @EmbeddedId
    private EntidadeCorrecaoDividaId id;

    /**
     * The dívida of the key; read-only here, the columns are written through the key.
     */
    @ManyToOne
    @JoinColumns({
            // Because entidade and exercício are shared with the setting's key, only a dívida of
            // the same entity and year can be reached. If no such row exists, loading fails.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false)
    })
    private Divida divida;
}
