/*
 * Mutable holder for one batch item's ids, flags, status and error message; Lombok's @Data
 * generates its accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;

import lombok.Data;

@Data
public class EstornoParcelamentoEmLoteItemProcessavelDTO {

    private Long idItem;

    private Long idParcelamento;

    private String motivo;

    /**
     * Wrapper Boolean, so it may be null as well as true or false.
     */
    private Boolean retornaOrigem;

    private Boolean indevido;

    private SituacaoGeracaoEstornoParcelamentoItem situacao;

    private String mensagemErro;

}
