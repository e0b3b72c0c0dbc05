/*
 * Embeddable key of four Long values; @Data equality compares all four parts.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class EstornoAtualizacaoMonetariaReajusteDAId implements Serializable {

    /**
     * Only this part overrides its column name; the other three use JPA default column names.
     */
    @Column(name="idtceatualizamonecredDAest")
    private Long idEstornoAtualizacaoMonetariaCreditoDA;
    private Long idDebitoParcelaReceita;
    private Long idEstornoReajuste;
    private Long idReajuste;
}
