/*
 * Embeddable composite key that identifies a boleto debit by entity, boleto year, boleto number
 * and the DebitoParcelaTributo it charges, joined through iddebitoparcelareceita. The generated
 * equals and hashCode cover all four fields, so key equality also depends on
 * DebitoParcelaTributo's own equals.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class BoletoDebitoID implements Serializable {
    private Long entidade;
    @Column(name = "exerciciobloqueto")
    private Long exercicioBoleto;
    @Column(name = "bloqueto")
    private Long boleto;
    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
