/*
 * Sends each boleto row to the integration service and returns the resulting log entry for the
 * writer. The step-scoped instance keeps the StepExecution from beforeStep so every item can be
 * logged with its execution id, step id and read count. An exception from the integration call is
 * logged together with the item as JSON and turned into null. Spring Batch treats null as a
 * filtered item, so that item is not written and the step goes on.
 */
package br.com.ralronex.tributos.batch.integracaoboleto;

import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class IntegracaoBoletoPixItauBatchProcessor
        implements ItemProcessor<CodigoBarrasQrCodePixItauDTO, IntegracaoBoletoPixLog> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IntegracaoBoletoPixItauBatchProcessor.class);

    private final IntegracaoPixReceiver integracaoPixReceiver;
    private final ObjectMapper objectMapper;

    private StepExecution stepExecution;

    /**
     * Spring Batch calls this annotated method because the processor is registered on the step;
     * process depends on stepExecution being set first.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public IntegracaoBoletoPixLog process(CodigoBarrasQrCodePixItauDTO item) throws JsonProcessingException {

        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}.",
                stepExecution.getJobExecution().getId(),
                stepExecution.getId(),
                stepExecution.getReadCount());

        LOGGER.info("Realizando o envio de códigos de barra para o Banco do boleto: {}", item.getId());

        try {
            return integracaoPixReceiver.updateCodigoBarrasBoleto(item);
        } catch (Exception e) {
            // If writing the item as JSON fails, that JsonProcessingException leaves process and
            // is not caught here.
            LOGGER.error("Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
            return null;
        }

    }
}
