/*
 * Key for BoletoManual that consists only of a mandatory, lazily loaded one-to-one link to a
 * Bloqueto, so each manual row shares its identity with one boleto. from() is the way to build it
 * from an existing Bloqueto. Equality delegates to Bloqueto.equals.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class BoletoManualID implements Serializable {

    /**
     * The three columns form the Bloqueto key and must match its column names, the same names
     * BoletoDebitoID uses.
     */
    @JoinColumns(value = {
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto"),
        @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto")
    })
    @OneToOne(optional = false, fetch = FetchType.LAZY)
    @JsonIgnoreProperties("boletoManual")
    @MetaModelIgnore
    private Bloqueto boleto;

    /**
     * Assigns the field directly with no null check, so a null boleto yields a key whose boleto is
     * null.
     */
    public static BoletoManualID from(Bloqueto boleto) {
        BoletoManualID boletoManualID = new BoletoManualID();
        boletoManualID.boleto = boleto;
        return boletoManualID;
    }
}
