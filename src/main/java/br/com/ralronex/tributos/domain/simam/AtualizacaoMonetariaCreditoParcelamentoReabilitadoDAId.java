/*
 * Embeddable composite key of four Long values, Serializable as JPA requires for ids. Lombok @Data
 * makes all four fields part of equality.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId implements Serializable {

    @Column(name = "idtceatualizamonecredda")
    private Long atualizacaoMonetariaCreditoDA;

    private Long idDebitoParcelaReceita;

    @Column(name = "idtipoatualizacaocredito")
    private Long tipoAtualizacaoCredito;

    private Long idEstornoParcelamento;

}
