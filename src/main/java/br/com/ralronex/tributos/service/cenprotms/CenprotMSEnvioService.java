/*
 * Sends a protest title to CENPROTMS, once per protest. enviarTitulo builds the
 * addition-calculation lists and delegates to enviarTituloComCache, which also accepts lists
 * supplied by the caller so one set can serve several sends. The protest is refused if it already
 * has a CENPROTMS situation. Otherwise a fresh client and token manager are created, a token is
 * obtained, the protest is mapped to a request and sent, and the first response goes to the
 * ENVIAR_TITULO processor. Every public method runs in a transaction through the class-level
 * annotation.
 */
package br.com.ralronex.tributos.service.cenprotms;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloResponseData;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSAuthService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManager;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManagerProvider;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClient;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClientProvider;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessor;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessorFactory;
import br.com.ralronex.tributos.util.cenprot.CenprotMSTituloMapper;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class CenprotMSEnvioService {

    private final CenprotMSAuthService authService;
    private final CenprotMSResponseProcessorFactory processorFactory;
    private final CenprotMSTituloMapper tituloMapper;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final CenprotMSClientProvider clientProvider;
    private final CenprotMSTokenManagerProvider tokenManagerProvider;

    public CenprotMSRetornoDTO enviarTitulo(Protesto protesto) {
        ListasNecessariasCalculaAcrescimoDTO listas = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        return enviarTituloComCache(protesto, listas);
    }

    public CenprotMSRetornoDTO enviarTituloComCache(Protesto protesto, ListasNecessariasCalculaAcrescimoDTO listas) {
        log.info("Enviando título para CENPROTMS - Protesto ID: {}", protesto.getId());

        // Checked before any remote call, so a protest that was already sent never reaches the
        // service; this exception is thrown outside the try and keeps its own message.
        if (Objects.nonNull(protesto.getSituacaoCenprotMS())) {
            throw new EloValidationException("Protesto já foi enviado para o sistema de protestos");
        }

        CenprotMSClient client = clientProvider.criarCliente();
        CenprotMSTokenManager tokenManager = tokenManagerProvider.criarTokenManager();

        try {
            String token = authService.obterTokenValido(client, tokenManager);

            EnviarTituloRequestData request = tituloMapper.toEnviarTituloRequest(protesto, listas);

            List<EnviarTituloResponseData> responseList = client.getProtestoInterface().enviarTitulo(token, List.of(request));

            // A null or empty response becomes an error, which the catch below rewraps, so the
            // caller sees it behind the send-failure prefix.
            if (responseList == null || responseList.isEmpty()) {
                throw new EloValidationException("Resposta do CENPROTMS é inválida");
            }

            CenprotMSResponseProcessor<EnviarTituloResponseData> processor =
                    processorFactory.obterProcessador(ProcessorType.ENVIAR_TITULO);
            // Only the first response is processed, matching the single request that was sent.
            CenprotMSRetornoDTO resultado = processor.processar(protesto, responseList.getFirst());

            log.info("Envio realizado com sucesso - Protesto ID: {}", protesto.getId());

            return resultado;

        } catch (Exception e) {
            // This catch also wraps EloValidationException thrown inside the try, so such messages
            // reach the caller with the prefix added once more.
            log.error("Erro ao enviar título para CENPROTMS - Protesto ID: {}", protesto.getId(), e);
            throw new EloValidationException("Falha ao enviar título para CENPROTMS: " + e.getMessage());
        }
    }

}
