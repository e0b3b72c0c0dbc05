/*
 * JPA entity for table tribdebitoautomaticonaobaixado that records an amount and a return date for
 * one automatic debit entry. It links that entry to a return code, a bank, a payment method and
 * one debt instalment. Instances start with a zero amount, and the id is assigned by the caller.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * With no options, Lombok builds equals and hashCode from every field, associations included, so
 * the hash changes whenever any setter is called.
 */
@EqualsAndHashCode
@ToString
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tribdebitoautomaticonaobaixado")
public class DebitoAutomaticoNaoBaixado implements EloEntity<Long> {

    /**
     * There is no generation strategy, so the id must be set before the entity is persisted.
     */
    @Id
    @Column(name = "iddebitoautomaticonaobaixado")
    private Long id;

    private BigDecimal valor = BigDecimal.ZERO;

    private LocalDate dataRetorno;

    @ManyToOne
    @JoinColumn(name = "codigoretorno", referencedColumnName = "codigoretorno")
    private DebitoAutomaticoRetorno debitoAutomaticoRetorno;

    @ManyToOne
    @JoinColumn(name = "banco", referencedColumnName = "banco")
    private Banco banco;

    /**
     * The instalment is matched by seven columns together, and each must equal the same-named
     * column on DebitoParcela; in JSON the instalment is reduced to its id only.
     */
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela")
    })
    @JsonIncludeProperties({"id"})
    private DebitoParcela debitoParcela;

    @ManyToOne
    @JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento")
    private FormaPagamento formaPagamento;
}
