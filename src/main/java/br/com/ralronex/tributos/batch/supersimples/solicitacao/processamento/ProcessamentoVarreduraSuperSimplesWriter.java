/*
 * Persists each chunk of SuperSimplesSolicitacaoSituacao records in a step-scoped Spring Batch
 * writer and logs progress after every write. The StepExecution captured before the step is the
 * only shared state; write ignores it, and the after-write listener reads the job parameters and
 * read count from it.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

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

    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // Must run before any chunk is written, because afterWrite dereferences this field and
        // would throw NullPointerException if it were still unset.
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends SuperSimplesSolicitacaoSituacao> items) throws Exception {
        superSimplesSolicitacaoSituacaoRepository.saveAll(items);
        // Flushing sends the pending inserts and updates to the database inside the chunk
        // transaction, so constraint or mapping errors surface during write rather than at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends SuperSimplesSolicitacaoCnpj> items) {
        Long idSolicitacao = stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
        Long sequenciaVarredura = stepExecution.getJobExecution().getJobParameters().getLong("sequenciaVarredura");
        // Adds the current chunk size to the step's read count; for example, a read count of 200
        // and a chunk of 50 logs 250.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk da varredura {} da solicitação {}. Itens processados até o momento {}", sequenciaVarredura, idSolicitacao, quantidadeProcessada);
    }
}
