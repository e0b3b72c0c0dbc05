/*
 * Spring Batch writer for one step that saves each chunk of SuperSimplesSolicitacaoSituacao
 * entities through the repository and flushes them at once, then logs progress after the chunk.
 * The step-scoped instance receives its StepExecution in beforeStep, and afterWrite depends on it
 * to read the idSolicitacao and sequenciaVarredura job parameters and the step's read count, so
 * beforeStep must run before any write.
 */
package br.com.ralronex.tributos.batch.supersimples.processamento;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoSituacaoRepository;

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
public class ProcessamentoVarreduraSuperSimplesWriter implements ItemWriter<SuperSimplesSolicitacaoSituacao> {
    private final SuperSimplesSolicitacaoSituacaoRepository superSimplesSolicitacaoSituacaoRepository;
    private final EntityManager entityManager;

    /**
     * Set only by beforeStep; stays null if the listener callback is not invoked, which makes
     * afterWrite fail.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends SuperSimplesSolicitacaoSituacao> items) throws Exception {
        superSimplesSolicitacaoSituacaoRepository.saveAll(items);
        // Flushing here sends the inserts or updates to the database inside the chunk, so
        // constraint errors surface during this write call.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends SuperSimplesSolicitacaoCnpj> items) {
        Long idSolicitacao = stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
        Long sequenciaVarredura = stepExecution.getJobExecution().getJobParameters().getLong("sequenciaVarredura");

        // The reported count adds the size of the chunk just written to the step's read count; for
        // example, a read count of 200 and a chunk of 50 logs 250.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk da varredura {} da solicitação {}. Itens processados até o momento {}",
            sequenciaVarredura, idSolicitacao, quantidadeProcessada);
    }
}
