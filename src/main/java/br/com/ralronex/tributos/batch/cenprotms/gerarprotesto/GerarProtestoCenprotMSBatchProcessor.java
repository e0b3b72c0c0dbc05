/*
 * Turns each Protesto read by the step into a CENPROTMS result: it validates the item, gets an
 * access token, maps the item to a send request using the correction lists cached for the step,
 * sends it, and hands the first response element to the ENVIAR_TITULO response processor. Any
 * exception raised while handling an item is caught and becomes a failed CenprotMSRetornoDTO
 * instead of propagating. beforeStep fills listasCache and initializes the provider, afterStep
 * clears the provider, and process depends on both having been set up first.
 */
package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.tributos.batch.cenprotms.CenprotMSStepProvider;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloResponseData;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.cenprotms.CenprotMSValidationService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSAuthService;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessor;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessorFactory;
import br.com.ralronex.tributos.util.cenprot.CenprotMSTituloMapper;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class GerarProtestoCenprotMSBatchProcessor implements ItemProcessor<Protesto, CenprotMSRetornoDTO> {

    /**
     * Supplies the client and token manager used in process; it is initialized in beforeStep and
     * cleared in afterStep.
     */
    private final CenprotMSStepProvider cenprotProvider;
    private final CenprotMSAuthService authService;
    private final CenprotMSValidationService validationService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final CenprotMSResponseProcessorFactory processorFactory;
    private final CenprotMSTituloMapper tituloMapper;

    private ListasNecessariasCalculaAcrescimoDTO listasCache;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info("Inicializando step de envio ao CENPROTMS");

        // Loaded once and reused for every item, so changes to these lists during the run are not
        // seen; the batch lists hold every forma de correção with its índices loaded.
        this.listasCache = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();

        // Must happen before the first item, because process takes the client and token manager
        // from this provider.
        this.cenprotProvider.inicializar();

        log.info("Step inicializado com sucesso");
    }

    @AfterStep
    public void afterStep(StepExecution stepExecution) {
        log.info("Finalizando step de envio ao CENPROTMS");
        // Runs when the step ends, so provider state prepared in beforeStep does not carry past
        // this step execution.
        this.cenprotProvider.limpar();
    }

    @Override
    public CenprotMSRetornoDTO process(@Nullable Protesto protesto) {
        try {
            // Thrown inside the try, so a null item is returned as a "Protesto inválido" failure
            // rather than escaping the processor.
            Objects.requireNonNull(protesto, "Protesto não pode ser nulo");

            // Runs before any remote work: if validation throws, no token is requested and nothing
            // is sent.
            validationService.validarProtestoParaEnvio(protesto);
            log.debug("Processando protesto {} para envio ao CENPROTMS", protesto.getId());

            // Requested for every item, passing the provider's client and token manager to the
            // auth service.
            String token = authService.obterTokenValido(
                    cenprotProvider.getClient(),
                    cenprotProvider.getTokenManager()
            );

            EnviarTituloRequestData request = tituloMapper.toEnviarTituloRequest(protesto, listasCache);

            // Sends a one-element list, so a chunk of 10 protestos makes 10 separate calls.
            List<EnviarTituloResponseData> responseData = cenprotProvider.getClient()
                    .getProtestoInterface()
                    .enviarTitulo(token, List.of(request));

            // A null or empty reply is caught below and turns into the message "Erro no
            // processamento: Resposta do CENPROTMS é inválida".
            if (responseData == null || responseData.isEmpty()) {
                throw new IllegalStateException("Resposta do CENPROTMS é inválida");
            }

            CenprotMSResponseProcessor<EnviarTituloResponseData> processor =
                    processorFactory.obterProcessador(ProcessorType.ENVIAR_TITULO);

            // Only the first element is read, matching the single request sent above.
            CenprotMSRetornoDTO retorno = processor.processar(protesto, responseData.getFirst());

            log.debug("Protesto {} processado - Sucesso: {}",
                    protesto.getId(), retorno.isSucesso());

            return retorno;

        } catch (Exception e) {
            // Needs both number and exercício, e.g. protesto 15 with exercício 2024 gives
            // "Protesto 15/2024"; otherwise the fixed text is used.
            String tituloRetorno = protesto != null && protesto.getProtesto() != null && protesto.getExercicio() != null
                    ? String.format("Protesto %d/%d", protesto.getProtesto(), protesto.getExercicio())
                    : "Protesto inválido";

            log.error("Erro ao processar protesto {} para CENPROTMS",
                    protesto != null ? protesto.getId() : null, e);

            // The message copies the exception text, so an exception without a message yields
            // "Erro no processamento: null".
            return CenprotMSRetornoDTO.builder()
                    .titulo(tituloRetorno)
                    .sucesso(false)
                    .mensagem("Erro no processamento: " + e.getMessage())
                    .dadosRetorno(null)
                    .build();
        }
    }
}
