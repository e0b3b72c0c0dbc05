/*
 * Embeddable composite key of three Long values. Lombok @Data gives it equals and hashCode over
 * every field, which JPA composite identifiers rely on.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaCreditoParcelamentoDAId implements Serializable {

    /**
     * The column name is set explicitly because it differs from the field name.
     */
    @Column(name = "idtceatualizamonecredda")
    private Long atualizacaoMonetariaCreditoDA;

    private Long idParcelamento;

    private Long idDebitoParcelaReceita;

}
