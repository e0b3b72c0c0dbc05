/*
 * Turns each debit id read by the step into the list of consultation items to save. beforeStep
 * runs once per step and caches three things: the filter and default payment method that the job
 * listener put in the job execution context, and the surcharge lookup lists. process then loads
 * the constituted debits for the id, applies surcharges when the filter asks for them, and wraps
 * each debit with the job's ConsultaDebito. process relies on those fields, so beforeStep must run
 * before any process call.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own instance, so the fields filled in beforeStep are
 * not shared between runs.
 */
@Component
@StepScope
public class ConsultaDebitoBatchProcessor implements ItemProcessor<Long, List<ConsultaDebitoItem>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsultaDebitoBatchProcessor.class);

    private StepExecution stepExecution;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;
    private final CalculoAcrescimoService calculoAcrescimoService;

    private final DebitoRepository debitoRepository;

    /**
     * Taken from the job context entry "filtro". It drives both the child query and the decision
     * to compute surcharges.
     */
    private FiltroConsultaDebitoDTO filtro;

    private FormaPagamento formaPagamento;

    private ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos;

    public ConsultaDebitoBatchProcessor(final ConsultaDebitoBatchService consultaDebitoBatchService,
                                        final DebitoRepository debitoRepository,
                                        final CalculoAcrescimoService calculoAcrescimoService) {
        this.consultaDebitoBatchService = consultaDebitoBatchService;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.debitoRepository = debitoRepository;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        final ExecutionContext executionContext = this.stepExecution.getJobExecution().getExecutionContext();
        this.filtro = (FiltroConsultaDebitoDTO) executionContext.get("filtro");
        this.formaPagamento = (FormaPagamento) executionContext.get("formaPagamentoPadrao");
        this.parametrosAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
    }

    @Override
    public List<ConsultaDebitoItem> process(final Long idDebito) {
        LOGGER.debug("Iniciando o processamento do débito. ID: {}. Job ID: {}. Read Count: {}.", idDebito, stepExecution.getJobExecution().getId(), stepExecution.getReadCount());
        final ExecutionContext executionContext = this.stepExecution.getJobExecution().getExecutionContext();
        // Read on every call rather than cached. requireNonNull below throws NullPointerException
        // if beforeJob did not store it under this key.
        final ConsultaDebito consultaDebito = (ConsultaDebito) executionContext.get("consultaDebito");
        LOGGER.debug("Processando débito com ID: {}. ID do Debito Consulta: {}", idDebito, Objects.requireNonNull(consultaDebito).getId());
        long startTime = System.currentTimeMillis();
        // Returns the constituted debit rows under this id that also match the filter. An empty
        // list yields an empty result below.
        final List<DebitoConstituidoItemDTO> debitosConstituidos = debitoRepository.findAllDebitoConstituidoById(this.filtro, idDebito);
        long endTime = System.currentTimeMillis();
        LOGGER.debug("Registros filhos buscados em {} ms", (endTime - startTime));

        // Boolean.TRUE.equals treats a null flag as false, so surcharges are skipped unless the
        // filter sets it.
        if (Boolean.TRUE.equals(this.filtro.getCalcularAcrescimos())) {
            startTime = System.currentTimeMillis();
            // The call's return value is not used. The same debitosConstituidos list is what gets
            // mapped afterwards.
            this.consultaDebitoBatchService.calcularAcrescimos(debitosConstituidos, formaPagamento,
                    filtro.getDataReferencia(), this.parametrosAcrescimos);
            endTime = System.currentTimeMillis();
            LOGGER.debug("Acréscimos calculados em {} ms", (endTime - startTime));
            LOGGER.debug("Read Count: {}. {} registros calculado acréscimo.", stepExecution.getReadCount(), debitosConstituidos.size());
        }

        final List<ConsultaDebitoItem> consultaDebitoItems = new ArrayList<>();
        // Each constituted debit becomes one item linked to the same ConsultaDebito, so 3 rows for
        // an id yield 3 items.
        debitosConstituidos.forEach(debito -> consultaDebitoItems.add(ConsultaDebitoItem.of(debito, consultaDebito)));

        // Never null, so the step does not filter out any id. An empty list still reaches the
        // writer and saves nothing.
        return consultaDebitoItems;
    }
}
