/*
 * Composite key for a negotiated-payment origin row, pairing the idpgtonegociado number with a
 * debt installment. Lombok's @Data supplies equals and hashCode over both fields, which JPA uses
 * to compare key instances.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class PagNegDebOrigemId implements Serializable {

    private Long idpgtonegociado;

    /**
     * The installment is joined through seven columns at once, so all seven must match one
     * DebitoParcela row, and it is loaded lazily.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela")
    })
    private DebitoParcela debitoParcela;

}
