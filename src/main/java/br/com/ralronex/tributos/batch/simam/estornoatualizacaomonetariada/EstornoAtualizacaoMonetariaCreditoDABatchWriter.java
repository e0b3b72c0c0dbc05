/*
 * Persists a chunk of estorno records of mixed types for a Spring Batch step. write splits the
 * chunk by concrete class into five lists and saves each list through the repository for that
 * class. It then flushes the EntityManager so the pending inserts or updates reach the database
 * before the chunk finishes. beforeStep must run first, because it captures the StepExecution that
 * afterWrite reads to log a running count of saved records along with the job execution id.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaApropriacaoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaApropriacaoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoCreditoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoPagamentoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaReajusteDARepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own instance, so the captured StepExecution is not
 * shared between runs.
 */
@StepScope
@Component
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoDABatchWriter implements ItemWriter<EstornoTipoAtualizacaoMonetariaCreditoDA> {
    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoAtualizacaoMonetariaCreditoDABatchWriter.class);
    private static final String PREFIXO = "SIM-AM - Estorno Atualização Monetária da Dívida Ativa - ";

    private final EntityManager entityManager;
    private final EstornoAtualizacaoMonetariaCreditoCreditoDARepository estornoAtualizacaoMonetariaCreditoCreditoDARepository;
    private final EstornoAtualizacaoMonetariaCreditoPagamentoDARepository estornoAtualizacaoMonetariaCreditoPagamentoDARepository;
    private final EstornoAtualizacaoMonetariaApropriacaoDARepository estornoAtualizacaoMonetariaApropriacaoDARepository;
    private final EstornoAtualizacaoMonetariaCreditoParcelamentoDARepository estornoAtualizacaoMonetariaCreditoParcelamentoDARepository;
    private final EstornoAtualizacaoMonetariaReajusteDARepository estornoAtualizacaoMonetariaReajusteDARepository;
    /**
     * Null until beforeStep runs, and afterWrite dereferences it, so logging depends on the
     * step-start callback having fired.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(final List<? extends EstornoLancamentoCredito> items) {
        // Adds the current chunk's size to the step's write count to report a running total; for
        // example, 400 items already counted plus a chunk of 100 logs 500.
        LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.", stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(final List<? extends EstornoTipoAtualizacaoMonetariaCreditoDA> items) {
        // Each of the five passes keeps only the items that are instances of one class and casts
        // them. An item of none of these classes lands in no list and is never saved, and a type
        // absent from the chunk yields an empty list.
        final List<EstornoAtualizacaoMonetariaCreditoCreditoDA> creditos = items.stream()
                .filter(EstornoAtualizacaoMonetariaCreditoCreditoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaCreditoCreditoDA.class::cast)
                .collect(Collectors.toList());

        final List<EstornoAtualizacaoMonetariaPagamentoDA> pagamentos = items.stream()
                .filter(EstornoAtualizacaoMonetariaPagamentoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaPagamentoDA.class::cast)
                .collect(Collectors.toList());

        final List<EstornoAtualizacaoMonetariaApropriacaoDA> apropriacoes = items.stream()
                .filter(EstornoAtualizacaoMonetariaApropriacaoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaApropriacaoDA.class::cast)
                .collect(Collectors.toList());

        final List<EstornoAtualizacaoMonetariaCreditoParcelamentoDA> parcelamentos = items.stream()
                .filter(EstornoAtualizacaoMonetariaCreditoParcelamentoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaCreditoParcelamentoDA.class::cast)
                .collect(Collectors.toList());

        final List<EstornoAtualizacaoMonetariaReajusteDA> reajustes = items.stream()
                .filter(EstornoAtualizacaoMonetariaReajusteDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaReajusteDA.class::cast)
                .collect(Collectors.toList());

        // Saves run in a fixed order, one repository per type, and an empty list is still passed
        // to saveAll.
        estornoAtualizacaoMonetariaCreditoCreditoDARepository.saveAll(creditos);
        estornoAtualizacaoMonetariaCreditoPagamentoDARepository.saveAll(pagamentos);
        estornoAtualizacaoMonetariaApropriacaoDARepository.saveAll(apropriacoes);
        estornoAtualizacaoMonetariaCreditoParcelamentoDARepository.saveAll(parcelamentos);
        estornoAtualizacaoMonetariaReajusteDARepository.saveAll(reajustes);
        // Flushing forces the persistence context's pending SQL to run now, so a database error is
        // raised inside write instead of later at commit.
        entityManager.flush();
    }
}
