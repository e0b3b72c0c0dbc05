/*
 * Persists each chunk of imported CNPJ items and logs progress after every write. It uses the step
 * execution captured before the step starts to read idSolicitacao and the read count.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.importacao;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoCnpjRepository;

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

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ImportacaoSuperSimplesBatchWriter implements ItemWriter<SuperSimplesSolicitacaoCnpj> {

    private final SuperSimplesSolicitacaoCnpjRepository superSimplesSolicitacaoCnpjRepository;
    private final EntityManager entityManager;
    private StepExecution stepExecution;

    /**
     * Spring Batch calls this annotated method because the writer is registered on the step.
     * afterWrite depends on the execution captured here.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends SuperSimplesSolicitacaoCnpj> items) throws Exception {
        superSimplesSolicitacaoCnpjRepository.saveAll(items);
        // Flushing sends pending inserts to the database inside write, so constraint or SQL errors
        // surface as a write failure of this chunk rather than at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends SuperSimplesSolicitacaoCnpj> items) {
        Long idSolicitacao = stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk da solicitação {}. Itens processados até o momento {}", idSolicitacao, quantidadeProcessada);
    }
}
