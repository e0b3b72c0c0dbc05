/*
 * Pairs a cancellation id and a boleto id with a per-item status and message, as a Lombok bean.
 */
package br.com.ralronex.tributos.dto.cancelamentoboleto;

import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;

import lombok.Data;

@Data
public class CancelamentoBoletoEmLoteItemProcessavelDTO {

    private Long idCancelamento;

    private Long idBoleto;

    private SituacaoCancelamentoBoletoItem situacao;

    private String mensagem;

}
