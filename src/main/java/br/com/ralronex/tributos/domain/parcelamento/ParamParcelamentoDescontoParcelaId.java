/*
 * Composite key embedded in ParamParcelamentoDescontoParcela, made of the owning ParamParcelamento
 * and a sequencia value. It implements Serializable and has Lombok equals and hashCode over both
 * fields, as JPA expects of an embedded id.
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
public class ParamParcelamentoDescontoParcelaId implements Serializable {
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;
    /**
     * Together with idparametroparcelamento, this tells apart the rows that belong to one
     * ParamParcelamento.
     */
    private Long sequencia;
}
