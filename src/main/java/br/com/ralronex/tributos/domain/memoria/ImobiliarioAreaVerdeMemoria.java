/*
 * JPA entity holding one green-area row of a property registration memory, keyed by an embedded
 * composite id. Lombok generates the accessors, and equality and hash code use only the id. The
 * merge method updates an existing row in place from a newer instance.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

import java.math.BigDecimal;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tribimobiliarioareaverdemem")
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ImobiliarioAreaVerdeMemoria implements EloEntity<ImobiliarioAreaVerdeMemoriaId> {

    @EmbeddedId
    private ImobiliarioAreaVerdeMemoriaId id;

    /**
     * Stored through BooleanToStringConverter rather than as a native boolean column, and starts
     * as FALSE so new rows are excluded by default.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean consideraParaCalculo = Boolean.FALSE;

    @ManyToOne
    private TipoAreaVerde tipoAreaVerde;

    /**
     * Area and valor start at zero, so they are never null on a fresh instance.
     */
    private BigDecimal area = BigDecimal.ZERO;

    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Copies area, type and flag from the other instance, but keeps this row's id and valor
     * unchanged.
     */
    public void merge(ImobiliarioAreaVerdeMemoria novaAreaVerde) {
        this.area = novaAreaVerde.getArea();
        this.tipoAreaVerde = novaAreaVerde.getTipoAreaVerde();
        this.consideraParaCalculo = novaAreaVerde.getConsideraParaCalculo();
    }
}
