/*
 * Composite key embedded in ParamParcelamentoEntrada. It pairs the owning ParamParcelamento,
 * loaded lazily and left out of JSON, with the entrada number, and Lombok builds equals and
 * hashCode from both.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Getter
@Setter
@Embeddable
public class ParamParcelamentoEntradaId implements Serializable {
    /**
     * Fixes the serialization version of the key, since the class implements Serializable.
     */
    private static final long serialVersionUID = 1L;
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;

    /**
     * Along with idparametroparcelamento, this value is also the join key for the juros and
     * percentuaisEntrada lists in ParamParcelamentoEntrada.
     */
    private Long entrada;
}
