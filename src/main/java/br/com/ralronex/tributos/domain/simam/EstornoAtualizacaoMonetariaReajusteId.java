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
public class EstornoAtualizacaoMonetariaReajusteId implements Serializable {

    /**
     * Only this part sets its column name; the other three use JPA default column names.
     */
    @Column(name = "idtceatualizamonecredest")
    private Long idEstornoAtualizacaoMonetariaCredito;
    private Long idDebitoParcelaReceita;
    private Long idEstornoReajuste;
    private Long idReajuste;
}
