/*
 * Turns each detail id read by the step into a settled payment detail. It loads the stored detail,
 * checks its sequence situation, then delegates payment generation to the batch payment service.
 * Surcharge calculation parameters are built once, on first use, and reused for every later item.
 * The step execution captured in beforeStep serves only the debug log, and step scope gives each
 * step run its own instance, so the cached parameters do not carry over between runs.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import static java.util.Objects.isNull;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
public class BaixaAutomaticaBatchProcessor implements ItemProcessor<BaixaAutomaticaDetalheId, BaixaAutomaticaDetalhe> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaixaAutomaticaBatchProcessor.class);

    private final ProcessaPagamentoLoteService processaPagamentoLoteService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final CalculoAcrescimoService calculoAcrescimoService;

    private StepExecution stepExecution;
    /**
     * Lazily filled cache of surcharge lists; it is null until the first item is processed.
     */
    private ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos;

    /**
     * Builds the surcharge lists only while the cache is null, so the service is asked once per
     * step instance instead of once per item.
     */
    private void initializeParametrosAcrescimos() {
        if (isNull(parametrosAcrescimos)) {
            parametrosAcrescimos = this.calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
        }
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public BaixaAutomaticaDetalhe process(BaixaAutomaticaDetalheId item) {
        // Depends on beforeStep having stored the step execution before the first item arrives.
        LOGGER.debug("ExecutionId: {}, StepId: {}, ReadCount: {}",
            stepExecution.getJobExecution().getId(),
            stepExecution.getId(),
            stepExecution.getReadCount()
            );
        LOGGER.debug("Realizando a baixa do registro {}", item);
        var baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.findOne(item);
        // If this check throws, the item fails before geraPagamento is called, so no payment is
        // generated for that detail.
        baixaAutomaticaDetalhe.verificaSituacaoSequenciaBaixa();
        initializeParametrosAcrescimos();
        return processaPagamentoLoteService.geraPagamento(item, parametrosAcrescimos);
    }
}
