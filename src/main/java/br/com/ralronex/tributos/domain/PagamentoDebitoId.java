/*
 * Embeddable composite key for a payment line, made of the boleto payment id and a many-to-one
 * link to the debit installment tax row, joined on iddebitoparcelareceita. Equality and hash cover
 * both parts, so both must be set before the key is used in sets or maps.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Embeddable
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class PagamentoDebitoId implements Serializable {
    @NotNull(message = "Id pagamento bloqueto é obrigatório no Pagamento Débito")
    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBoleto;

    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;

    /**
     * Convenience factory that sets both key parts; neither argument is checked here, so null
     * checks depend on bean validation.
     */
    public static PagamentoDebitoId of(Long idPagamentoBoleto, DebitoParcelaTributo debitoParcelaTributo) {
        PagamentoDebitoId id = new PagamentoDebitoId();
        id.setIdPagamentoBoleto(idPagamentoBoleto);
        id.setDebitoParcelaTributo(debitoParcelaTributo);
        return id;
    }
}
