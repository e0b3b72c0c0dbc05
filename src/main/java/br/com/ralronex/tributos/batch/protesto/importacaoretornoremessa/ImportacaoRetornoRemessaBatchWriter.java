/*
 * Saves each chunk of updated remessa items and cancels the related protest when the return
 * reports a main irregularity. After each write a log line reports progress, using the step
 * execution captured when the step starts.
 */
package br.com.ralronex.tributos.batch.protesto.importacaoretornoremessa;

import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.service.ProtestoService;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
@RequiredArgsConstructor
public class ImportacaoRetornoRemessaBatchWriter implements ItemWriter<ProtestoRemessaItem> {

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    private final ProtestoService protestoService;

    private final EntityManager entityManager;

    /**
     * Set by beforeStep and read by afterWrite for job parameters and counts, so beforeStep must
     * run first.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends ProtestoRemessaItem> items) throws Exception {
        // Cancellation runs item by item before saving. It is skipped when irregularidade0 is null
        // or the protest is already CANCELADO.
        items.forEach(item -> {
            if (item.getIrregularidade0() != null &&
                    !SituacaoProtesto.CANCELADO.equals(item.getProtesto().getSituacao()))
                protestoService.cancelarProtesto(item.getProtesto().getId());
        });

        protestoRemessaItemRepository.saveAll(items);
        // Flushing pushes the updates to the database inside the chunk transaction, so constraint
        // errors surface in this write call.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends ProtestoRemessaItem> items) {
        Long idProtestoRemessa = stepExecution.getJobExecution().getJobParameters().getLong("idProtestoRemessa");
        // The progress figure is the step's read count plus this chunk's size. For example, a read
        // count of 500 with 499 written items logs 999.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();

        log.info("Finalizado chunk da importação do arquivo retorno do protesto remessa {}. Itens processados até o momento {}", idProtestoRemessa, quantidadeProcessada);
    }

}
