/*
 * Flattens a SolicitacaoPagamento entity into a Lombok bean of plain values: from copies each
 * field across, replacing the linked convenio with its id and the situacao with its string value.
 */
package br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento;

import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SolicitacaoPagamentoDTO {

    private Long id;
    private Long codigoSolicitacao;
    private Long idConvenio;
    private Integer quantidadeArquivo;
    private Integer quantidadeRegistro;
    private LocalDate dataInclusao;
    private LocalDate dataProcessamento;
    private LocalDate dataReferencia;
    private String situacao;

    public static SolicitacaoPagamentoDTO from(SolicitacaoPagamento solicitacaoPagamento) {
        SolicitacaoPagamentoDTO dto = new SolicitacaoPagamentoDTO();
        dto.setId(solicitacaoPagamento.getId());
        dto.setCodigoSolicitacao(solicitacaoPagamento.getCodigoSolicitacao());
        // Reads through getConvenio(), so a request with no convenio makes from throw
        // NullPointerException instead of leaving idConvenio null.
        dto.setIdConvenio(solicitacaoPagamento.getConvenio().getId());
        dto.setQuantidadeArquivo(solicitacaoPagamento.getQuantidadeArquivo());
        dto.setQuantidadeRegistro(solicitacaoPagamento.getQuantidadeRegistros());
        dto.setDataInclusao(solicitacaoPagamento.getDataInclusao());
        dto.setDataProcessamento(solicitacaoPagamento.getDataProcessamento());
        dto.setDataReferencia(solicitacaoPagamento.getDataReferencia());
        // Stores getValue() of the situacao, not the object itself, and a null situacao throws
        // NullPointerException here as well.
        dto.setSituacao(solicitacaoPagamento.getSituacao().getValue());
        return dto;
    }
}
