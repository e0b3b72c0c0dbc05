/*
 * Saves each chunk of link records produced by the processor; the parent reversals they point to
 * were already persisted by the processor. write splits the chunk by concrete type.
 * Taxpayer-credit and payment links go through their Spring Data repositories, retention links go
 * straight through the EntityManager, and one flush then sends all pending statements. After each
 * write, a progress line is logged from the step execution captured before the step.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoRetencaoContabil;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoPagamentoRepository;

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

@StepScope
@Component
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoBatchWriter implements ItemWriter<EstornoTipoArrecadacaoCredito> {

    private final static Logger LOGGER = LoggerFactory.getLogger(EstornoArrecadacaoCreditoBatchWriter.class);

    private static String PREFIXO = "SIM-AM -Estorno Arrecadação de Crédito - ";

    private final EstornoArrecadacaoCreditoCreditoContribuinteRepository estornoArrecadacaoCreditoCreditoContribuinteRepository;

    private final EstornoArrecadacaoCreditoPagamentoRepository estornoArrecadacaoCreditoPagamentoRepository;

    /**
     * Set in beforeStep and read by afterWrite for the counts and job id.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;

    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }


    /**
     * Logs the step's read count plus the size of the chunk just written, with the job execution
     * id.
     */
    @AfterWrite
    public void afterWrite(final List<? extends TipoArrecadacaoCredito> items) {
        LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId()
        );
    }

    /**
     * Items whose class is none of the three link types match no filter and are not saved.
     */
    @Override
    public void write(final List<? extends EstornoTipoArrecadacaoCredito> items) {

        final List<EstornoArrecadacaoCreditoCreditoContribuinte> creditos = items.stream()
                .filter(item -> item instanceof EstornoArrecadacaoCreditoCreditoContribuinte)
                .map(EstornoArrecadacaoCreditoCreditoContribuinte.class::cast)
                .collect(Collectors.toList());

        final List<EstornoArrecadacaoCreditoPagamento> pagamentos = items.stream()
                .filter(item -> item instanceof EstornoArrecadacaoCreditoPagamento)
                .map(EstornoArrecadacaoCreditoPagamento.class::cast)
                .collect(Collectors.toList());

        final List<EstornoArrecadacaoCreditoRetencaoContabil> retencoes = items.stream()
                .filter(item -> item instanceof EstornoArrecadacaoCreditoRetencaoContabil)
                .map(EstornoArrecadacaoCreditoRetencaoContabil.class::cast)
                .collect(Collectors.toList());

        // The three groups are saved in a fixed order: credits, then payments, then retentions.
        estornoArrecadacaoCreditoCreditoContribuinteRepository.saveAll(creditos);
        estornoArrecadacaoCreditoPagamentoRepository.saveAll(pagamentos);
        // Retention links have no repository here, so they are persisted directly.
        retencoes.forEach(entityManager::persist);

        // Flushing inside write sends the inserts within the chunk's transaction, so database
        // errors surface in this call rather than at commit.
        entityManager.flush();
    }
}
