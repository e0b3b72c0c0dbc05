/*
 * Maps each LoteCdaItemDTO read by the step into a Protesto by delegating to LoteCdaService,
 * passing along the job execution captured before the step starts.
 */
package br.com.ralronex.tributos.batch.cda.protesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.LoteCdaItemDTO;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoProtestoLoteCdaBatchProcessor implements ItemProcessor<LoteCdaItemDTO, Protesto> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoProtestoLoteCdaBatchProcessor.class);
    private static final String LOG_PARAM = "Geração de Protesto - ";
    private final LoteCdaService loteCdaService;
    /**
     * stepExecution is kept only to reach the job execution; being step-scoped, each step
     * execution gets its own instance and fields.
     */
    protected StepExecution stepExecution;
    private JobExecution jobExecution;

    public GeracaoProtestoLoteCdaBatchProcessor(LoteCdaService loteCdaService) {
        this.loteCdaService = loteCdaService;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        this.jobExecution = this.stepExecution.getJobExecution();
        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");
    }

    @Override
    public Protesto process(LoteCdaItemDTO item) throws Exception {
        // Relies on beforeStep having set jobExecution. A null result from the service makes
        // Spring Batch drop the item from the chunk, so it is not written.
        return loteCdaService.protestarLoteCda(item, this.jobExecution);
    }
}
