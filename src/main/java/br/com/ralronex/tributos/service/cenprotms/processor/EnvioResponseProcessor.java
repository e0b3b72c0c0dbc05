/*
 * Handles the reply to sending a title. A null reply throws EloValidationException; otherwise the
 * result is built from the reply's status. Success sets the protest's situation to ENVIADO_CENPROT
 * and a success message. Failure leaves the situation unchanged and puts the error code and text
 * into the message and the log. The protest is saved in both cases.
 */
package br.com.ralronex.tributos.service.cenprotms.processor;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloResponseData;
import br.com.ralronex.tributos.integration.cenprotms.generated.StatusResponse;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.cenprotms.builder.CenprotMSRetornoBuilder;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class EnvioResponseProcessor implements CenprotMSResponseProcessor<EnviarTituloResponseData> {

    private static final CenprotMSRetornoBuilder retornoBuilder = new CenprotMSRetornoBuilder();

    private final ProtestoService protestoService;

    @Override
    public CenprotMSRetornoDTO processar(Protesto protesto, EnviarTituloResponseData response) {
        if (response == null) {
            throw new EloValidationException("Resposta do CENPROTMS é nula");
        }

        StatusResponse status = response.getResposta();
        CenprotMSRetornoDTO retorno = retornoBuilder.criarRetornoComStatus(protesto, status, response);

        if (status != null && status.isStatus()) {
            processarEnvioSucesso(protesto, retorno);
        } else {
            processarEnvioErro(protesto, status, retorno);
        }

        // Runs on both paths, although only the success path changes the protest here.
        protestoService.save(protesto, null);

        return retorno;
    }

    @Override
    public ProcessorType getTipo() {
        return ProcessorType.ENVIAR_TITULO;
    }

    private void processarEnvioSucesso(Protesto protesto, CenprotMSRetornoDTO retorno) {
        SituacaoProtestoCenprotMS novaSituacao = SituacaoProtestoCenprotMS.ENVIADO_CENPROT;
        // Unlike the lookup processor, the situation is set without consulting any mapper or
        // checking the current value.
        protesto.setSituacaoCenprotMS(novaSituacao);

        retorno.setMensagem("Título enviado com sucesso para CENPROTMS");

        log.info("Protesto {} enviado com sucesso para CENPROTMS, situação atualizada para: {}",
                protesto.getId(),
                novaSituacao.getDescricao());
    }

    private void processarEnvioErro(Protesto protesto,
                                    StatusResponse status,
                                    CenprotMSRetornoDTO retorno) {
        // With a null status the message becomes "Erro ao enviar para CENPROTMS []: Erro
        // desconhecido". With code "E01" and text "Timeout" it becomes "[E01]: Timeout" after the
        // prefix.
        String mensagemErro = status != null && status.getMensagem() != null
                ? status.getMensagem()
                : "Erro desconhecido";

        String codigoErro = status != null && status.getCodigo() != null
                ? status.getCodigo()
                : "";

        retorno.setMensagem(String.format("Erro ao enviar para CENPROTMS [%s]: %s", codigoErro, mensagemErro));

        log.error("Erro ao enviar protesto {} para CENPROTMS [{}]: {}",
                protesto.getId(),
                codigoErro,
                mensagemErro);
    }
}
