/*
 * Runs after each processed chunk. It does not persist the incoming details itself. Instead it
 * reloads the payment batch named by the job parameters, lets the batch payment service close that
 * batch when every sequence has been settled, and flushes the persistence context. Because each
 * chunk holds one item, this closing check is repeated after every detail. The job parameters come
 * from the step execution captured in beforeStep.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;

import java.util.List;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class BaixaAutomaticaBatchWriter implements ItemWriter<BaixaAutomaticaDetalhe> {

    private final ProcessaPagamentoLoteService processaPagamentoLoteService;
    private final PagamentoLoteService pagamentoLoteService;
    private final EntityManager entityManager;
    /**
     * Set by beforeStep. write reads the job parameters from it, so it must be populated before
     * the first chunk.
     */
    private StepExecution stepExecution;

    public BaixaAutomaticaBatchWriter(ProcessaPagamentoLoteService processaPagamentoLoteService,
                                      PagamentoLoteService pagamentoLoteService,
                                      EntityManager entityManager) {

        this.processaPagamentoLoteService = processaPagamentoLoteService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.entityManager = entityManager;
    }

    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends BaixaAutomaticaDetalhe> items) {
        // As baixas automáticas agrupadas são do mesmo pagamento lote.
        final Long entidade = this.stepExecution.getJobParameters().getLong("entidade");
        final Long exercicio = this.stepExecution.getJobParameters().getLong("exercicio");
        final Long lote = this.stepExecution.getJobParameters().getLong("lote");

        // unproxy replaces a possible lazy Hibernate proxy with the initialized entity, so the
        // cast to PagamentoLote and the service call work on the real object.
        var pagamentoLote = (PagamentoLote) Hibernate.unproxy(
                this.pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote)
        );

        this.processaPagamentoLoteService.fechaLoteSeTodasSequenciasBaixadas(pagamentoLote);

        // Flushing inside the chunk transaction pushes pending changes to the database now, so
        // database errors fail this chunk here.
        entityManager.flush();
    }
}
