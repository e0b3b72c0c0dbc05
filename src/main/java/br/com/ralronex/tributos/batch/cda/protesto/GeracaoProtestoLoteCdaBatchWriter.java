/*
 * Persists each chunk of Protesto built by the processor. It assigns consecutive protesto numbers
 * and item sequences, saves the chunk, then updates the debt installments and the error situation
 * for every saved protesto. beforeStep captures the job execution that write and these updates
 * need, and afterWrite logs a running total.
 */
package br.com.ralronex.tributos.batch.cda.protesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.repository.ProtestoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.GeracaoProtestoErroService;
import br.com.ralronex.tributos.service.ProtestoItemService;
import br.com.ralronex.tributos.service.ProtestoService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
public class GeracaoProtestoLoteCdaBatchWriter implements ItemWriter<Protesto> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoProtestoLoteCdaBatchWriter.class);
    private final ProtestoRepository protestoRepository;
    private StepExecution stepExecution;
    private final ProtestoService protestoService;
    private final ContextService contextService;
    private final DebitoParcelaService debitoParcelaService;
    private final GeracaoProtestoErroService geracaoProtestoErroService;
    private final ProtestoItemService protestoItemService;
    private JobExecution jobExecution;

    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        this.jobExecution = this.stepExecution.getJobExecution();
    }

    @AfterWrite
    public void afterWrite(final List<? extends Protesto> protestos) {
        // The step's write count does not yet include this chunk, so its size is added to log the
        // total so far.
        LOGGER.info("Protestos - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + protestos.size(),
                stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends Protesto> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            // The whole chunk is numbered under the exercicio of its first item, or under the
            // current one when that is null.
            Long exercicio = Optional.ofNullable(items.stream().findFirst().get().getExercicio()).orElse(contextService.getExercicioAtual());

            JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
            Long idLote = jobParameters.getLong("idLote");

            // Numera os protestos e seus itens em sequência a partir dos próximos valores livres
            final AtomicLong numeroProtesto = new AtomicLong(protestoService.findNextProtesto(exercicio));
            // AtomicLong serves as a mutable counter inside the lambdas. Item sequences continue
            // across all protestos in the chunk, starting from the next free one for the first
            // number. For example, with next protesto 50 and sequence 1, protestos of 2 and 3
            // items get numbers 50 and 51 and sequences 1-2 and 3-5.
            final AtomicLong sequenciaItem = new AtomicLong(protestoItemService.findNextSequencia(numeroProtesto.get(), exercicio));
            items.forEach(item -> {
                item.setProtesto(numeroProtesto.getAndIncrement());
                item.getProtestoItems().forEach(protestoItem -> {
                    protestoItem.getId().setSequencia(sequenciaItem.getAndIncrement());
                });

            });
            // Numbers must be set before saving. The updates below run on the saved entities, so
            // they use the ids those carry.
            List<? extends Protesto> protestosSalvos = protestoRepository.saveAll(items);

            protestosSalvos.forEach(protesto -> {
                debitoParcelaService.updateParcelaProtesto(protesto.getDocumento(), protesto.getId(), jobExecution);
                geracaoProtestoErroService.updateSituacaoErro(idLote, protesto);
            });

        }
    }

}
