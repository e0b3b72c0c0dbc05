/*
 * Queries CENPROTMS for one Protesto at a time and turns the answer into a CenprotMSRetornoDTO.
 * Each call gets a token from the auth service using the client and token manager held by the
 * shared step provider, builds a title-lookup request, sends it, and passes the response list to
 * the processor the factory returns for CONSULTA_TITULO. The step callbacks initialize the
 * provider before items are processed and clear it afterward, so process depends on that order.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

import br.com.ralronex.tributos.batch.cenprotms.CenprotMSStepProvider;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloResponseData;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSAuthService;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessor;
import br.com.ralronex.tributos.service.cenprotms.processor.CenprotMSResponseProcessorFactory;
import br.com.ralronex.tributos.service.cenprotms.request.CenprotMSRequestBuilder;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class ConsultarProtestoCenprotMSBatchProcessor implements ItemProcessor<Protesto, CenprotMSRetornoDTO> {

    private final CenprotMSStepProvider cenprotProvider;
    private final CenprotMSAuthService authService;
    private final CenprotMSResponseProcessorFactory processorFactory;
    private final DiaUtilService diaUtilService;

    /**
     * Static, so one builder instance serves every step-scoped instance of this processor.
     */
    private static final CenprotMSRequestBuilder requestBuilder = new CenprotMSRequestBuilder();

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info("Inicializando step de consulta ao CENPROTMS");
        cenprotProvider.inicializar();
    }

    @AfterStep
    public void afterStep(StepExecution stepExecution) {
        log.info("Finalizando step de consulta ao CENPROTMS");
        cenprotProvider.limpar();
    }

    @Override
    public CenprotMSRetornoDTO process(Protesto protesto) {
        try {
            log.debug("Consultando protesto {} no CENPROTMS", protesto.getId());

            // Obter token válido
            String token = authService.obterTokenValido(
                cenprotProvider.getClient(),
                cenprotProvider.getTokenManager()
            );

            // Construir request de consulta
            ConsultarTituloRequestData request = requestBuilder.criarConsultaRequest(protesto);

            // Executar chamada de consulta
            List<ConsultarTituloResponseData> responseList = cenprotProvider.getClient()
                .getProtestoInterface()
                .consultarTitulo(token, "S", "N", "N", List.of(request));

            // Processar retorno
            CenprotMSResponseProcessor<List<ConsultarTituloResponseData>> processor =
                processorFactory.obterProcessador(ProcessorType.CONSULTA_TITULO);

            return processor.processar(protesto, responseList);

        } catch (Exception e) {
            log.error("Erro ao consultar protesto {} no CENPROTMS", protesto.getId(), e);
            return CenprotMSRetornoDTO.builder()
                .titulo(String.format("Protesto %d/%d", protesto.getProtesto(), protesto.getExercicio()))
                .sucesso(false)
                .mensagem("Erro na consulta: " + e.getMessage())
                .build();
        }
    }
}
