/*
 * Saves each processed chunk of ArrecadacaoAnualMesDivida through the repository and logs progress
 * after every chunk. beforeStep keeps the StepExecution so that afterWrite can read the job's
 * exercicio and mes. The step calls both annotated methods because this bean is registered as its
 * writer.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacaoiss;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.repository.relatoriogerencial.LancamentoArrecadacaoIssRepository;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
public class LancamentoArrecadacaoIssBatchWriter implements ItemWriter<ArrecadacaoAnualMesDivida> {

    private final EntityManager entityManager;
    private final LancamentoArrecadacaoIssRepository lancamentoArrecadacaoIssRepository;
    private StepExecution stepExecution;

    public LancamentoArrecadacaoIssBatchWriter(EntityManager entityManager,
                                               LancamentoArrecadacaoIssRepository lancamentoArrecadacaoIssRepository) {
        this.entityManager = entityManager;
        this.lancamentoArrecadacaoIssRepository = lancamentoArrecadacaoIssRepository;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends ArrecadacaoAnualMesDivida> items) throws Exception {
        // flush sends the pending SQL inside the chunk transaction. Database errors therefore
        // surface here, where the step rolls back the chunk and the write listeners see them,
        // rather than at commit.
        lancamentoArrecadacaoIssRepository.saveAll(items);
        entityManager.flush();
    }

    /**
     * Called only after write returns without an exception, so a failed chunk logs no progress
     * line.
     */
    @AfterWrite
    public void afterWrite(List<? extends ArrecadacaoAnualMesDivida> items) {
        Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
        Long mes = stepExecution.getJobExecution().getJobParameters().getLong("mes");
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk do Lançamento x Arrecadação de ISS referente ao período {}/{}. Itens verificados até o momento {}", mes, exercicio, quantidadeProcessada);
    }
}
