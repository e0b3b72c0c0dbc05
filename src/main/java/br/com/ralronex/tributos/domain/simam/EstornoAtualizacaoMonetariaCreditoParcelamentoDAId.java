/*
 * Embeddable composite key that links an EstornoAtualizacaoMonetariaCreditoDA row to parcelamento,
 * estorno-parcelamento and installment ids. Lombok equality covers all four fields, so each one
 * must match.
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
public class EstornoAtualizacaoMonetariaCreditoParcelamentoDAId implements Serializable {

    /**
     * Lazy, JSON-hidden back-reference to the parent row through its id column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDAEst", referencedColumnName = "idTceAtualizamoneCredDAEst")
    private EstornoAtualizacaoMonetariaCreditoDA estornoAtualizacaoMonetariaCreditoDA;

    /**
     * Held as raw ids, not associations, so reading a key loads no related entities.
     */
    private Long idParcelamento;
    private Long idEstornoParcelamento;
    private Long idDebitoParcelaReceita;
}
