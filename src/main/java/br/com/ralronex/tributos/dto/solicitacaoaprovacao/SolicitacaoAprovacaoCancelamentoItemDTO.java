/*
 * Flat copy of one cancellation item of an approval request, built from the domain entity by the
 * static from factory.
 */
package br.com.ralronex.tributos.dto.solicitacaoaprovacao;

import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacao;
import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItem;

import lombok.Data;

@Data
public class SolicitacaoAprovacaoCancelamentoItemDTO {
    private Long id;
    private SolicitacaoAprovacao solicitacaoAprovacao;
    private Long idDebitoParcelaTributo;

    /**
     * Copies the three fields one to one, and a null argument throws NullPointerException.
     */
    public static SolicitacaoAprovacaoCancelamentoItemDTO from(SolicitacaoAprovacaoCancelamentoItem solicitacaoAprovacaoCancelamentoItem) {
        SolicitacaoAprovacaoCancelamentoItemDTO dto = new SolicitacaoAprovacaoCancelamentoItemDTO();
        dto.setId(solicitacaoAprovacaoCancelamentoItem.getId());
        // The parent request stays as the domain entity rather than being converted to a
        // SolicitacaoAprovacaoDTO.
        dto.setSolicitacaoAprovacao(solicitacaoAprovacaoCancelamentoItem.getSolicitacaoAprovacao());
        dto.setIdDebitoParcelaTributo(solicitacaoAprovacaoCancelamentoItem.getIdDebitoParcelaTributo());
        return dto;
    }
}
