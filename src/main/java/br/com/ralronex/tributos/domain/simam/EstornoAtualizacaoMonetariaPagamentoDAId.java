/*
 * Embeddable composite key that links an EstornoAtualizacaoMonetariaCreditoDA row to a bloqueto
 * payment and an installment id. It is Serializable for JPA, and @Data equality spans all three
 * fields.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@NoArgsConstructor
@Data
public class EstornoAtualizacaoMonetariaPagamentoDAId implements Serializable {

    /**
     * Lazy join on idTceAtualizamoneCredDAEst, hidden from JSON and the metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDAEst", referencedColumnName = "idTceAtualizamoneCredDAEst")
    private EstornoAtualizacaoMonetariaCreditoDA estornoAtualizacaoMonetariaCreditoDA;

    private Long idPagamentoBloqueto;

    private Long idDebitoParcelaReceita;
}
