/*
 * Persists one chunk of items of mixed types: write splits the chunk by runtime class into six
 * lists, saves five through their repositories and the sixth directly through the EntityManager,
 * then flushes. Being step-scoped, each step execution gets its own instance; beforeStep stores
 * that execution so afterWrite, called by the framework after each successful write, can log a
 * running count and the job id.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoDevolucao;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoCredito;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoRetencaoContabil;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoDevolucaoRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoPagamentoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoPagamentoReabilitadoRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoPagamentoRepository;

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

@RequiredArgsConstructor
@StepScope
@Component
public class ArrecadacaoCreditoBatchWriter implements ItemWriter<TipoArrecadacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArrecadacaoCreditoBatchWriter.class);
    private static String PREFIXO = "SIM-AM - Arrecadação de Crédito - ";

    /**
     * Filled only by beforeStep; afterWrite dereferences it, so it stays null and afterWrite fails
     * if the step never invokes the BeforeStep hook on this bean.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final ArrecadacaoCreditoCreditoContribuinteRepository arrecadacaoCreditoCreditoContribuinteRepository;
    private final ArrecadacaoCreditoPagamentoRepository arrecadacaoCreditoPagamentoRepository;
    private final ArrecadacaoCreditoDevolucaoRepository arrecadacaoCreditoDevolucaoRepository;

    private final ArrecadacaoCreditoPagamentoReabilitadoRepository arrecadacaoCreditoPagamentoReabilitadoRepository;

    private final ArrecadacaoCreditoPagamentoCreditoRepository arrecadacaoCreditoPagamentoCreditoRepository;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoArrecadacaoCredito> items) {
        // The logged figure is the step's read count plus the size of the chunk just written; for
        // example a read count of 20000 and a chunk of 10000 items logs 30000.
        LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends TipoArrecadacaoCredito> items) {

        // Each filter keeps items whose runtime class is, or extends, the given type; an item
        // matching none of the six types lands in no list and is never saved, while an empty chunk
        // yields six empty lists so only the flush below runs.
        final List<ArrecadacaoCreditoCreditoContribuinte> creditos = items.stream()
                .filter(ArrecadacaoCreditoCreditoContribuinte.class::isInstance)
                .map(ArrecadacaoCreditoCreditoContribuinte.class::cast)
                .collect(Collectors.toList());

        final List<ArrecadacaoCreditoPagamento> pagamentos = items.stream()
                .filter(ArrecadacaoCreditoPagamento.class::isInstance)
                .map(ArrecadacaoCreditoPagamento.class::cast)
                .collect(Collectors.toList());

        final List<ArrecadacaoCreditoRetencaoContabil> retencoes = items.stream()
                .filter(ArrecadacaoCreditoRetencaoContabil.class::isInstance)
                .map(ArrecadacaoCreditoRetencaoContabil.class::cast)
                .collect(Collectors.toList());

        final List<ArrecadacaoCreditoDevolucao> devolucoes = items.stream()
                .filter(ArrecadacaoCreditoDevolucao.class::isInstance)
                .map(ArrecadacaoCreditoDevolucao.class::cast)
                .collect(Collectors.toList());

        final List<ArrecadacaoCreditoPagamentoReabilitado> reabilitacaoPagamentos = items.stream()
                .filter(ArrecadacaoCreditoPagamentoReabilitado.class::isInstance)
                .map(ArrecadacaoCreditoPagamentoReabilitado.class::cast)
                .collect(Collectors.toList());

        final List<ArrecadacaoCreditoPagamentoCredito> pagamentosCredito = items.stream()
                .filter(ArrecadacaoCreditoPagamentoCredito.class::isInstance)
                .map(ArrecadacaoCreditoPagamentoCredito.class::cast)
                .collect(Collectors.toList());

        // Saves run in this fixed order, credits first; if one throws, the lists after it in this
        // chunk are not saved by this call and the exception propagates out of write.
        arrecadacaoCreditoCreditoContribuinteRepository.saveAll(creditos);
        arrecadacaoCreditoPagamentoRepository.saveAll(pagamentos);
        // Retention records have no repository here, so each one is handed to the EntityManager's
        // persist individually, between the payment and refund saves.
        retencoes.forEach(entityManager::persist);
        arrecadacaoCreditoDevolucaoRepository.saveAll(devolucoes);
        arrecadacaoCreditoPagamentoReabilitadoRepository.saveAll(reabilitacaoPagamentos);
        arrecadacaoCreditoPagamentoCreditoRepository.saveAll(pagamentosCredito);

        // Flushing sends every pending insert or update to the database now, so constraint or SQL
        // errors are raised from write itself rather than later at transaction commit.
        entityManager.flush();
    }
}
