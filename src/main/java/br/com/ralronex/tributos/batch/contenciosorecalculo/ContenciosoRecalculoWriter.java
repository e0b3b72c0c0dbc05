/*
 * Writes each chunk of processed contencioso debits. It logs the step's cumulative read count and
 * the job id, drops null entries, saves the rest through the repository and then flushes the
 * entity manager. The flush sends pending changes to the database inside the chunk's transaction,
 * so constraint or SQL errors surface in this write call rather than at commit.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.repository.ContenciosoDebitoRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class ContenciosoRecalculoWriter implements ItemWriter<ContenciosoDebito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContenciosoRecalculoWriter.class);

    private final EntityManager entityManager;
    private final ContenciosoDebitoRepository contenciosoDebitoRepository;

    private StepExecution stepExecution;

    public ContenciosoRecalculoWriter(EntityManager entityManager,
                                      ContenciosoDebitoRepository contenciosoDebitoRepository) {
        this.entityManager = entityManager;
        this.contenciosoDebitoRepository = contenciosoDebitoRepository;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution){
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends ContenciosoDebito> items) {
        // The read count is cumulative for the whole step, not the size of this chunk.
        LOGGER.info("Salvando os recálculos do contencioso. Read count {}. Job Id {}.",
                stepExecution.getReadCount(),
                stepExecution.getJobExecution().getId());

        // Keeps saveAll from receiving null entries.
        List<? extends ContenciosoDebito> debitos = items.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        contenciosoDebitoRepository.saveAll(debitos);

        entityManager.flush();
    }
}
