/*
 * Composite key pairing a lazily loaded parent ImobiliarioItbi, joined on the idsequencia column,
 * with a Long sequence number.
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

@Embeddable
@Data
public class ImobiliarioItbiObsId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsequencia")
    @JsonIgnore
    @MetaModelIgnore
    private ImobiliarioItbi itbi;

    private Long sequencia;

}
