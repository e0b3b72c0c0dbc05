/*
 * Links a Calculo to one DividaFormaPagamento, with an installment count, as one row of
 * calculoformapagamento. Calculo creates these from DTOs in replaceAllCalculoFormaPagamento and
 * owns their lifecycle through cascade and orphan removal.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * CalculoFormaPagamento.
 */
@Table(name = "calculoformapagamento")
@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoFormaPagamento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_calculoformapagamento", applyOnMerge = true)
    private Long id;

    /**
     * Owning side of Calculo.formasPagamento, through column idcalculo; it is ignored in JSON so a
     * payment form does not serialize its calculation.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculo")
    private Calculo calculo;

    /**
     * Validation rejects a row without the debt payment form it configures.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "iddividaformapagamento")
    private DividaFormaPagamento dividaFormaPagamento;

    /**
     * There is no validation constraint, so the count may be null.
     */
    private Long quantidadeParcelas;
}
