/*
 * Spring Batch step-scoped writer that saves chunks of TipoAtualizacaoCredito records and logs
 * running progress. Spring Batch calls beforeStep first, which stores the StepExecution. It then
 * calls write once per chunk: the chunk is split into six typed lists, each list is saved through
 * its own repository, and the EntityManager is flushed. afterWrite then reads the stored
 * StepExecution to log a running total, so it relies on beforeStep having run first. Because of
 * @StepScope, each step execution gets a fresh instance and its own stored StepExecution.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoParcelamentoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaPagamentoReabilitadoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaPagamentoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaParcelamentoReabilitadoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaReajusteRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Splits each chunk by concrete type and saves each group through its own repository.
 */
@StepScope
@Component
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Slf4j
public class AtualizacaoCreditoBatchWriter implements ItemWriter<TipoAtualizacaoCredito> {

    /**
     * Kept only for the progress log in afterWrite.
     */
    @NonFinal
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * FieldDefaults makes these fields private final, and RequiredArgsConstructor takes them all
     * as constructor arguments, so the container injects every repository and the EntityManager.
     */
    AtualizacaoMonetariaPagamentoRepository atualizacaoMonetariaPagamentoRepository;
    AtualizacaoMonetariaCreditoContribuinteRepository atualizacaoMonetariaCreditoContribuinteRepository;
    AtualizacaoMonetariaCreditoParcelamentoRepository atualizacaoMonetariaCreditoParcelamentoRepository;
    AtualizacaoMonetariaPagamentoReabilitadoRepository atualizacaoMonetariaPagamentoReabilitadoRepository;
    AtualizacaoMonetariaParcelamentoReabilitadoRepository atualizacaoMonetariaParcelamentoReabilitadoRepository;
    AtualizacaoMonetariaReajusteRepository atualizacaoMonetariaReajusteRepository;
    /**
     * Used only to flush the inserts queued by the saveAll calls in write.
     */
    EntityManager entityManager;


    /**
     * The incoming list is streamed six times, once per concrete type, so each group keeps the
     * chunk's relative order.
     */
    @Override
    public void write(List<? extends TipoAtualizacaoCredito> items) throws Exception {

        // An item of any other TipoAtualizacaoCredito type matches none of these filters and is
        // dropped without error.
        List<AtualizacaoMonetariaCreditoContribuinte> creditos = items.stream().filter(AtualizacaoMonetariaCreditoContribuinte.class::isInstance).map(AtualizacaoMonetariaCreditoContribuinte.class::cast).collect(Collectors.toList());
        // An item that is an instance of more than one of these six types goes into every list it
        // matches, not just the first.
        List<AtualizacaoMonetariaPagamento> pagamentos = items.stream().filter(AtualizacaoMonetariaPagamento.class::isInstance).map(AtualizacaoMonetariaPagamento.class::cast).collect(Collectors.toList());
        List<AtualizacaoMonetariaCreditoParcelamento> parcelamentos = items.stream().filter(AtualizacaoMonetariaCreditoParcelamento.class::isInstance).map(AtualizacaoMonetariaCreditoParcelamento.class::cast).collect(Collectors.toList());
        List<AtualizacaoMonetariaPagamentoReabilitado> reabilitacaoPagamentos = items.stream().filter(AtualizacaoMonetariaPagamentoReabilitado.class::isInstance).map(AtualizacaoMonetariaPagamentoReabilitado.class::cast).collect(Collectors.toList());
        List<AtualizacaoMonetariaCreditoParcelamentoReabilitado> reabilitacaoParcelamentos = items.stream().filter(AtualizacaoMonetariaCreditoParcelamentoReabilitado.class::isInstance).map(AtualizacaoMonetariaCreditoParcelamentoReabilitado.class::cast).collect(Collectors.toList());
        List<AtualizacaoMonetariaReajuste> reajustes = items.stream().filter(AtualizacaoMonetariaReajuste.class::isInstance).map(AtualizacaoMonetariaReajuste.class::cast).collect(Collectors.toList());

        // Empty groups are passed as well; saveAll on an empty list writes nothing.
        atualizacaoMonetariaCreditoContribuinteRepository.saveAll(creditos);
        // The calls run one after another, so an exception from any repository skips the remaining
        // saves and the flush and leaves write with that exception.
        atualizacaoMonetariaPagamentoRepository.saveAll(pagamentos);
        atualizacaoMonetariaCreditoParcelamentoRepository.saveAll(parcelamentos);
        atualizacaoMonetariaPagamentoReabilitadoRepository.saveAll(reabilitacaoPagamentos);
        atualizacaoMonetariaParcelamentoReabilitadoRepository.saveAll(reabilitacaoParcelamentos);
        atualizacaoMonetariaReajusteRepository.saveAll(reajustes);
        // Flushing here makes insert and constraint failures surface inside write rather than at
        // commit.
        entityManager.flush();
    }

    /**
     * Only called once write has returned normally, so a chunk that fails in a repository call or
     * in the flush is not logged here.
     */
    @AfterWrite
    public void afterWrite(List<? extends TipoAtualizacaoCredito> items) {
        // The count adds this chunk's size to the step's write count, e.g. 200 already recorded
        // plus a chunk of 50 logs 250; stepExecution must already be set by beforeStep or this
        // line throws.
        log.info("SIM-AM - Atualização de Crédito - Registros salvos até o momento: {}. Job Id {}.", (stepExecution.getWriteCount() + items.size()), stepExecution.getJobExecution().getId());
    }

}
