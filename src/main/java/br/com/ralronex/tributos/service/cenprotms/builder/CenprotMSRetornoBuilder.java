/*
 * Wraps the outcome of a CENPROTMS operation for a protest into a CenprotMSRetornoDTO, either from
 * the service's StatusResponse or from a plain error text. Both forms carry a title built from the
 * protest's document number and year and its own number and year.
 */
package br.com.ralronex.tributos.service.cenprotms.builder;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.integration.cenprotms.generated.StatusResponse;

public class CenprotMSRetornoBuilder {

    public CenprotMSRetornoDTO criarRetornoComStatus(Protesto protesto,
                                                     StatusResponse status,
                                                     Object dadosRetorno) {
        return CenprotMSRetornoDTO.builder()
                .titulo(gerarDescricaoTitulo(protesto))
                .sucesso(status != null && status.isStatus())
                .status(status)
                .dadosRetorno(dadosRetorno)
                .mensagem(obterMensagem(status))
                .build();
    }

    public CenprotMSRetornoDTO criarRetornoErro(Protesto protesto, String mensagem) {
        return CenprotMSRetornoDTO.builder()
                .titulo(gerarDescricaoTitulo(protesto))
                .sucesso(false)
                .mensagem(mensagem)
                .build();
    }

    private String gerarDescricaoTitulo(Protesto protesto) {
        // For document 123 of 2023 and protest 45 of 2024 this gives "CDA 123/2023 - Protesto
        // 45/2024"; getDocumento() must not be null.
        return String.format("CDA %d/%d - Protesto %d/%d",
                protesto.getDocumento().getDocumento(),
                protesto.getDocumento().getExercicio(),
                protesto.getProtesto(),
                protesto.getExercicio());
    }

    private String obterMensagem(StatusResponse status) {
        if (status == null) {
            return "Resposta do CENPROTMS sem informações de status";
        }

        if (status.isStatus()) {
            return "Operação realizada com sucesso";
        }

        // Missing fields fall back separately, so a null code with message "Timeout" gives "Erro
        // [SEM_CODIGO]: Timeout".
        String codigo = status.getCodigo() != null ? status.getCodigo() : "SEM_CODIGO";
        String mensagem = status.getMensagem() != null ? status.getMensagem() : "Sem detalhes";
        return String.format("Erro [%s]: %s", codigo, mensagem);
    }
}
