/*
 * Composite key for segment rows: a lazily loaded parent ImobiliarioItbi joined on idsequencia,
 * plus an Integer sequence number.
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
public class ImobiliarioItbiSegmentoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsequencia")
    @JsonIgnore
    @MetaModelIgnore
    private ImobiliarioItbi itbi;

    /**
     * Integer here, whereas the observation key ImobiliarioItbiObsId uses Long for its sequence.
     */
    private Integer sequencia;

}
