/*
 * Embeddable composite key that pairs the owning ParamParcelamento, joined lazily through
 * idparametroparcelamento, with a sequence number. It is Serializable and uses Lombok field-based
 * equals and hashCode, as JPA composite identifiers need.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ParamParcelamentoParcelaPorValorPk implements Serializable {

    private static final long serialVersionUID = 1L;

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;

    /**
     * Separates rows that share the same parameter, so two rows under one parameter need different
     * values here.
     */
    private Long sequencia;

}
