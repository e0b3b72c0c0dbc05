/*
 * Embeddable composite key that pairs the owning ParamParcelamento, joined lazily through
 * idparametroparcelamento, with a SituacaoLegal. It is Serializable with Lombok equals and
 * hashCode over both fields, so one parameter can hold at most one row per situation.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.SituacaoLegal;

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
public class ParamParcelamentoParcelaSituacaoPk implements Serializable {

    private static final long serialVersionUID = 1L;

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;

    /**
     * This field has no mapping annotation, so JPA maps it with the defaults for its type.
     */
    private SituacaoLegal situacaoLegal;

}
