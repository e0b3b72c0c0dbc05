/*
 * Pairs a new approval request with the explicit list of cancellation items it covers.
 */
package br.com.ralronex.tributos.dto.solicitacaoaprovacao;

import java.util.List;

import lombok.Data;

@Data
public class NewSolicitacaoAprovacaoDTO {
    private SolicitacaoAprovacaoDTO solicitacaoAprovacao;
    private List<SolicitacaoAprovacaoCancelamentoItemDTO> itens;
}
