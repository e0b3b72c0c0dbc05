/*
 * JPA entity for a range of installment numbers, parcelaInicial through parcelaFinal, sharing one
 * due date under a payment option; its entidade, exercicio, guiaRecolhimento and formaPagamento
 * values are filled by DividaFormaPagamento.setRelationsKeys and serve as the join columns of that
 * entity's parcelas list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
@Table(name = "TRIBGUIAFORMAPAGPARCELA")
public class DividaFormaPagamentoParcela implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "IDGUIAFORMAPAGPARCELA")
    @EloSequence(applyOnMerge = true, sequenceName = "S05GUIAFORMAPAGPARCELA")
    private Long id;

    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;

    @NotNull(message = "Exercicio é obrigatório")
    private Long exercicio;

    @NotNull(message = "Dívida é obrigatória")
    private Long guiaRecolhimento;

    /**
     * Holds the payment option's id, not the entity.
     */
    @NotNull
    private Long formaPagamento;

    @NotNull
    private Long parcelaInicial;

    @NotNull
    private Long parcelaFinal;

    @NotNull
    private LocalDate dataVencimento;

}
