/*
 * Five-part composite key of a per-tributo discount row: entidade, exercicio, debt number, payment
 * option id and tributo code; the Lombok equals and hashCode cover all five, so entity identity
 * needs every part set.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Embeddable
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class DividaFormaPagamentoTributoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long formaPagamento;

    @Column(name = "receita")
    private String tributo;

    /**
     * Builds the key from a payment option plus tributo code, taking the debt number from
     * getDivida().getDivida() and the option id from getFormaPagamento(), the same sources
     * setRelationsKeys uses, so divida and formaPagamento must be non-null.
     */
    public static DividaFormaPagamentoTributoId of(final DividaFormaPagamento dividaFormaPagamento, final String tributo) {
        DividaFormaPagamentoTributoId id = new DividaFormaPagamentoTributoId();
        id.setEntidade(dividaFormaPagamento.getEntidade());
        id.setExercicio(dividaFormaPagamento.getExercicio());
        id.setDivida(dividaFormaPagamento.getDivida().getDivida());
        id.setFormaPagamento(dividaFormaPagamento.getFormaPagamento().getId());
        id.setTributo(tributo);
        return id;
    }
}
