/*
 * JPA entity for one row of TRIBMOBILIARIOLISTASERVICO, linking a ListaServico through the
 * listaservico column and flagging whether that link is the principal one. Its id comes from the
 * sequence named in EloSequence, and Lombok generates toString and the id-based equality.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.ListaServico;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code depend only on id.
 */
@Entity
@Table(name = "TRIBMOBILIARIOLISTASERVICO")
@ToString
@EqualsAndHashCode(of = "id")
public class CadastroMobiliarioListaServico implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOLISTASERVICO_I",
            applyOnMerge = true)
    private Long id;

    /**
     * The join column is writable here, so setListaServico is persisted to listaservico.
     */
    @ManyToOne
    @JoinColumns({
            // The join matches on the listaservico column of both tables, not necessarily on the
            // ListaServico primary key.
            @JoinColumn(name = "listaservico",
                    referencedColumnName = "listaservico"
            )
    })
    private ListaServico listaServico;

    /**
     * Stored as a string through BooleanToStringConverter rather than a boolean column. Defaults
     * to false.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Principal")
    private Boolean principal = Boolean.FALSE;

    @Override
    public Long getId() {
        // Null on a newly constructed instance, since no initializer sets id.
        return id;
    }

    public ListaServico getListaServico() {
        return listaServico;
    }

    public void setListaServico(ListaServico listaServico) {
        // Passing null clears the link, so the column is written as null.
        this.listaServico = listaServico;
    }

    public Boolean getPrincipal() {
        return principal;
    }

    public void setPrincipal(Boolean principal) {
        // Accepts null, which replaces the false default; nothing here rejects it.
        this.principal = principal;
    }

    /**
     * Changing id changes equals and hashCode, so an instance already held in a hash-based
     * collection can no longer be found there.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
