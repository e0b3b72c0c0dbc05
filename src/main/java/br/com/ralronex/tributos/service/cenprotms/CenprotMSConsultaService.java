/*
 * Queries protest titles in the CENPROTMS service. Each public entry point creates a fresh client
 * and token manager, obtains a valid token through the auth service, sends the query and hands the
 * response to the CONSULTA_TITULO processor from the factory. Single queries come in two forms:
 * the transactional one turns any failure into EloValidationException, while the non-transactional
 * one logs it and returns a DTO marked as failed. Batch queries send every title in one call, and
 * if anything throws they fall back to querying each title through the non-transactional path.
 */
package br.com.ralronex.tributos.service.cenprotms;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloResponseData;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSAuthService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManager;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManagerProvider;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClient;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClientProvider;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessor;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessorFactory;
import br.com.ralronex.tributos.service.cenprotms.request.CenprotMSRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class CenprotMSConsultaService {

    /**
     * Static and built with new, so it is not a Spring bean and one instance is shared by every
     * use of this class.
     */
    private static final CenprotMSRequestBuilder requestBuilder = new CenprotMSRequestBuilder();

    private final CenprotMSAuthService authService;
    private final CenprotMSResponseProcessorFactory processorFactory;
    private final DiaUtilService diaUtilService;
    private final CenprotMSClientProvider clientProvider;
    private final CenprotMSTokenManagerProvider tokenManagerProvider;

    @Transactional
    public CenprotMSRetornoDTO consultarTitulo(Protesto protesto) {
        log.info("Consultando título no CENPROTMS - Protesto ID: {}", protesto.getId());

        // Client and token manager are created per call and passed down, so nothing from one
        // query's connection carries over to the next.
        CenprotMSClient client = clientProvider.criarCliente();
        CenprotMSTokenManager tokenManager = tokenManagerProvider.criarTokenManager();

        return executarConsulta(protesto, client, tokenManager);
    }

    public CenprotMSRetornoDTO consultarTituloSemTransacao(Protesto protesto) {
        try {
            log.info("Consultando título no CENPROTMS sem transação - Protesto ID: {}", protesto.getId());

            CenprotMSClient client = clientProvider.criarCliente();
            CenprotMSTokenManager tokenManager = tokenManagerProvider.criarTokenManager();

            return executarConsulta(protesto, client, tokenManager);

        } catch (Exception e) {
            // Every exception ends here, including the EloValidationException wrapped by
            // executarConsulta, so callers always get a result instead of a throw.
            log.error("Erro ao consultar título no CENPROTMS - Protesto ID: {}", protesto.getId(), e);

            // The failed DTO still carries a readable title description, so a caller can tell
            // which protest failed within a list of results.
            return CenprotMSRetornoDTO.builder()
                    .titulo(gerarDescricaoTitulo(protesto))
                    .sucesso(false)
                    .mensagem("Falha ao consultar título no CENPROTMS: " + e.getMessage())
                    .build();
        }
    }

    /**
     * Shared by both single-title entry points; token, remote-call and processor failures are all
     * rewrapped as EloValidationException carrying the original message.
     */
    private CenprotMSRetornoDTO executarConsulta(Protesto protesto, CenprotMSClient client, CenprotMSTokenManager tokenManager) {
        try {
            String token = authService.obterTokenValido(client, tokenManager);

            ConsultarTituloRequestData request = requestBuilder.criarConsultaRequest(protesto);

            List<ConsultarTituloResponseData> responseList = client.getProtestoInterface()
                    .consultarTitulo(token, "S", "N", "N", List.of(request));

            CenprotMSResponseProcessor<List<ConsultarTituloResponseData>> processor =
                    processorFactory.obterProcessador(ProcessorType.CONSULTA_TITULO);
            // The processor receives the whole response list and decides how to read it; the same
            // processor type also serves the batch path.
            CenprotMSRetornoDTO resultado = processor.processar(protesto, responseList);

            log.info("Consulta realizada com sucesso - Protesto ID: {}", protesto.getId());

            return resultado;

        } catch (Exception e) {
            log.error("Erro ao consultar título no CENPROTMS - Protesto ID: {}", protesto.getId(), e);
            throw new EloValidationException("Falha ao consultar título no CENPROTMS: " + e.getMessage());
        }
    }

    @Transactional
    public List<CenprotMSRetornoDTO> consultarTitulos(List<Protesto> protestos) {
        log.info("Consultando {} títulos no CENPROTMS", protestos.size());

        CenprotMSClient client = clientProvider.criarCliente();
        CenprotMSTokenManager tokenManager = tokenManagerProvider.criarTokenManager();

        // A failure anywhere in this block, whether the token, the request building, the remote
        // call or the processing, triggers the per-title fallback below.
        try {
            String token = authService.obterTokenValido(client, tokenManager);

            List<ConsultarTituloRequestData> requests = protestos.stream()
                    .map(requestBuilder::criarConsultaRequest)
                    .toList();

            List<ConsultarTituloResponseData> responseList = client.getProtestoInterface()
                    .consultarTitulo(token, "S", "N", "N", requests);

            return processarRespostasLote(protestos, responseList);

        } catch (Exception e) {
            log.error("Erro ao consultar títulos em lote no CENPROTMS", e);
            // On any batch failure each title is queried again on its own, and each failure
            // becomes a failed DTO instead of a throw, so this path returns one entry per protest.
            return consultarIndividualmente(protestos);
        }
    }

    /**
     * Pairs protests and responses by position, assuming the service answers in request order, and
     * wraps each response in a one-element list so it fits the same processor as a single query.
     */
    private List<CenprotMSRetornoDTO> processarRespostasLote(List<Protesto> protestos, List<ConsultarTituloResponseData> responseList) {
        List<CenprotMSRetornoDTO> retornos = new ArrayList<>();

        CenprotMSResponseProcessor<List<ConsultarTituloResponseData>> processor =
                processorFactory.obterProcessador(ProcessorType.CONSULTA_TITULO);

        // Stops at the shorter list, so extra items are dropped; for example, 3 protests and 2
        // responses give 2 results and the third protest gets no entry.
        for (int i = 0; i < protestos.size() && i < responseList.size(); i++) {
            List<ConsultarTituloResponseData> singleResponse = List.of(responseList.get(i));
            CenprotMSRetornoDTO retorno = processor.processar(protestos.get(i), singleResponse);
            retornos.add(retorno);
        }

        log.info("Consultados {} títulos no CENPROTMS com sucesso", retornos.size());
        return retornos;
    }

    private List<CenprotMSRetornoDTO> consultarIndividualmente(List<Protesto> protestos) {
        return protestos.stream()
                .map(this::consultarTituloSemTransacao)
                .toList();
    }

    private String gerarDescricaoTitulo(Protesto protesto) {
        // For example, document 10 of 2023 on protest 5 of 2024 gives "CDA 10/2023 - Protesto
        // 5/2024".
        return String.format("CDA %d/%d - Protesto %d/%d",
                protesto.getDocumento().getDocumento(),
                protesto.getDocumento().getExercicio(),
                protesto.getProtesto(),
                protesto.getExercicio());
    }

}
