/*
 * Forms the composite key of ProprietarioItbi from the ITBI record, the person and the owner type,
 * and Lombok's equals and hashCode cover all three.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.TipoProprietarioItbiConverter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class ProprietarioItbiId implements Serializable {

    /**
     * Loaded lazily, kept out of JSON output and joined through the idsequencia column.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsequencia")
    private ImobiliarioItbi itbi;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn
    private Pessoa pessoa;

    /**
     * Stored in the compradorvendedor column through TipoProprietarioItbiConverter.
     */
    @Convert(converter = TipoProprietarioItbiConverter.class)
    @Column(name = "compradorvendedor")
    private TipoProprietarioItbi tipoProprietarioItbi;

}
