/*
 * A step-scoped Spring Batch processor that applies the annual monetary update to each lot
 * adjustment item. beforeStep captures the update id from the job parameters and loads the
 * debt-tribute mirror once. process then loads each item by id, hands it to the update service
 * with that shared state, and passes it on to the writer.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;
import br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO;
import br.com.ralronex.tributos.repository.parcelamento.LoteParcelamentoReajusteItemRepository;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaAnualService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaTributoEspelhoService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@StepScope
@Slf4j
public class LoteReajusteParcelamentoBatchProcessor implements ItemProcessor<Long, LoteParcelamentoReajusteItem> {

    private final AtualizacaoMonetariaAnualService atualizacaoMonetariaAnualService;
    private final DividaTributoEspelhoService dividaTributoEspelhoService;
    private final LoteParcelamentoReajusteItemRepository loteParcelamentoReajusteItemRepository;
    private final ContextService contextService;

    /**
     * Both fields are set only in beforeStep, so process depends on the step callback having run
     * first. Step scope gives each step execution its own instance.
     */
    private Long idAtualizacaoMonetaria;
    private List<DividaTributoEspelhoDTO> dividaTributoEspelhoDTOS;
    protected StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        this.idAtualizacaoMonetaria = stepExecution.getJobExecution().getJobParameters().getLong("idAtualizacaoMonetaria");
        // Loaded once and reused for every item. It reflects the main entity and current fiscal
        // year as they were when the step started.
        this.dividaTributoEspelhoDTOS = dividaTributoEspelhoService.loadEspelhoComTributoPadrao(contextService.getEntidadePrincipal(), contextService.getExercicioAtual());
    }

    @Override
    public LoteParcelamentoReajusteItem process(Long item) {
        // If no row matches, null is passed to the update service. If that call returns normally,
        // the null return makes Spring Batch filter the item out of the write.
        LoteParcelamentoReajusteItem loteParcelamentoReajusteItem = loteParcelamentoReajusteItemRepository.findById(item).orElse(null);
        atualizacaoMonetariaAnualService.atualizaMonetariamenteParcelamanto(loteParcelamentoReajusteItem, idAtualizacaoMonetaria, dividaTributoEspelhoDTOS);
        // Returns the looked-up instance itself, so whatever the update service changed on it
        // reaches the writer.
        return loteParcelamentoReajusteItem;

    }
}
