/*
 * Composite key for a cancellation item, made of two lazy many-to-one links: the cancellation
 * through column idCancelamento and the boleto through idBoleto, which points at Bloqueto's idkey
 * column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
public class CancelamentoBoletoItemId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idCancelamento", referencedColumnName = "id")
    private CancelamentoBoleto id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idBoleto", referencedColumnName = "idkey")
    private Bloqueto boleto;

    /**
     * JPA uses the no-args constructor, and this one fills both parts of the key at once.
     */
    public CancelamentoBoletoItemId(CancelamentoBoleto cancelamentoBoleto, Bloqueto boleto) {
        setId(cancelamentoBoleto);
        setBoleto(boleto);
    }
}
