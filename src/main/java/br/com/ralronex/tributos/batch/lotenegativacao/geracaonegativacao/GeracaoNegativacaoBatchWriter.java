/*
 * Writes each chunk in two passes. First it persists every item's Negativacao through the JPA
 * EntityManager, flushing and clearing once for the whole chunk. Then it asks
 * LoteNegativacaoItemService to link each lote item, by idItem, to its Negativacao. The
 * StepExecution is captured in beforeStep so that write can read idLote for its log lines.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.tributos.service.lotenegativacao.LoteNegativacaoItemService;

import com.google.common.base.Stopwatch;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
@StepScope
public class GeracaoNegativacaoBatchWriter implements ItemWriter<ItemGeracaoNegativacao> {

    @PersistenceContext
    private EntityManager entityManager;

    private final LoteNegativacaoItemService loteNegativacaoItemService;

    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends ItemGeracaoNegativacao> negativacoes) throws Exception {
        Long idLote = stepExecution.getJobParameters().getLong("idLote");
        log.debug("Iniciando gravação das Negativações do Lote {}" , idLote);
        Stopwatch stopwatch = Stopwatch.createStarted();
        negativacoes.forEach(item -> entityManager.persist(item.getNegativacao()));
        // One flush for the whole chunk sends the inserts together, so the rows are written before
        // the items are linked; clear then detaches them, and the persistence context does not
        // grow from chunk to chunk.
        entityManager.flush();
        entityManager.clear();
        log.debug("Finalizado gravação das Negativações do Lote {} levou {} " , idLote, stopwatch);

        stopwatch.reset().start();
        log.debug("Iniciando update das Negativações nos itens do Lote {}" , idLote);
        // This runs after clear, so each Negativacao handed to the service is a detached instance
        // already written by the flush.
        negativacoes.forEach(item -> loteNegativacaoItemService.setNegativacao(item.getIdItem(), item.getNegativacao()));
        stopwatch.stop();
        log.debug("Finalizado update das Negativações nos itens do Lote {} levou {}", idLote, stopwatch);
    }

}
