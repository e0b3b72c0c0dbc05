/*
 * Embeddable four-Long composite key, like the DA variant but keyed to column
 * idtceatualizamonecred. Lombok @Data makes all four fields part of equality and hashing.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaCreditoParcelamentoReabilitadoId implements Serializable {

    @Column(name = "idtceatualizamonecred")
    private Long atualizacaoMonetariaCredito;

    private Long idDebitoParcelaReceita;

    @Column(name = "idtipoatualizacaocredito")
    private Long tipoAtualizacaoCredito;

    private Long idEstornoParcelamento;

}
