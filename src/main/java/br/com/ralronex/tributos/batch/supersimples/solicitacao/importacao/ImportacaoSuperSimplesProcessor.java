/*
 * Numbers each imported CNPJ with a per-solicitação sequence before it is written. At step start
 * it loads the highest sequence already stored for idSolicitacao. Each processed item gets the
 * next value, which is passed with the item to ImportacaoSuperSimplesService.processarBatch.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.importacao;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoCnpjRepository;
import br.com.ralronex.tributos.service.supersimples.ImportacaoSuperSimplesService;

import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class ImportacaoSuperSimplesProcessor implements ItemProcessor<SuperSimplesSolicitacaoCnpj, SuperSimplesSolicitacaoCnpj> {

    private final ImportacaoSuperSimplesService importacaoSuperSimplesService;
    private final SuperSimplesSolicitacaoCnpjRepository superSimplesSolicitacaoCnpjRepository;
    private StepExecution stepExecution;
    /**
     * Seeded once per step execution because the bean is step-scoped. AtomicLong keeps increments
     * distinct if items are processed concurrently.
     */
    private AtomicLong currentSequence;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        // getLastSequenceNumber reads stepExecution, so the assignment above must come first.
        this.currentSequence = new AtomicLong(getLastSequenceNumber());
    }

    @Override
    public SuperSimplesSolicitacaoCnpj process(SuperSimplesSolicitacaoCnpj item) {
        Long idSolicitacao = this.stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
        // Example: with a stored maximum of 1200, the first item gets 1201 and the 500th gets
        // 1700. The counter only moves forward, so numbers used by a rolled-back chunk are not
        // handed out again.
        long sequencia = this.currentSequence.incrementAndGet();
        log.debug(String.format("Processando sequência %s da solicitação %s", sequencia, idSolicitacao));
        this.importacaoSuperSimplesService.processarBatch(item, idSolicitacao, sequencia);
        return item;
    }

    private long getLastSequenceNumber() {
        Long idSolicitacao = this.stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
        return this.superSimplesSolicitacaoCnpjRepository.findMaxSequenciaBySolicitacaoId(idSolicitacao);
    }
}
