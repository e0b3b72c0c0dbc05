/*
 * Persists each chunk of link entities from the processor, grouping them by concrete type so each
 * of the four kinds goes to its own repository, then flushes. The parent reversals were already
 * written by the processor, so only the link rows are saved here. beforeStep keeps the step
 * execution for the progress log in afterWrite.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.batch.simam.deducaocredito.DeducaoCreditoBatchWriter;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCancelamentoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoPagamentoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoParcelamentoRepository;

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
public class EstornoDeducaoCreditoBatchWriter implements ItemWriter<EstornoTipoDeducaoCredito> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeducaoCreditoBatchWriter.class);

    private final EntityManager entityManager;

    private final EstornoDeducaoCreditoCancelamentoRepository estornoDeducaoCreditoCancelamentoRepository;

    private final EstornoDeducaoCreditoPagamentoRepository estornoDeducaoCreditoPagamentoRepository;

    private final EstornoDeducaoCreditoCreditoRepository estornoDeducaoCreditoCreditoRepository;

    private final EstornoDeducaoParcelamentoRepository estornoDeducaoParcelamentoRepository;

    /**
     * Set by beforeStep and read by afterWrite, so afterWrite relies on the step having started.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * The logged figure is stepExecution.getReadCount() plus the size of this chunk; for example,
     * 200 read and a 100-item chunk log 300.
     */
    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        LOGGER.info("SIM-AM - Estorno Dedução Crédito - Registros salvos até o momento: {}. Job Id {}.", stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    /**
     * An item of none of the four types matches no filter and is not saved. Because each filter
     * uses isInstance, a subclass of one of these types lands in that type's list.
     */
    @Override
    public void write(List<? extends EstornoTipoDeducaoCredito> items) {

        List<EstornoDeducaoCancelamento> cancelamentos = items.stream()
                .filter(EstornoDeducaoCancelamento.class::isInstance)
                .map(EstornoDeducaoCancelamento.class::cast)
                .collect(Collectors.toList());

        List<EstornoDeducaoPagamento> pagamentos = items.stream()
                .filter(EstornoDeducaoPagamento.class::isInstance)
                .map(EstornoDeducaoPagamento.class::cast)
                .collect(Collectors.toList());

        List<EstornoDeducaoCreditoCredito> creditos = items.stream()
                .filter(EstornoDeducaoCreditoCredito.class::isInstance)
                .map(EstornoDeducaoCreditoCredito.class::cast)
                .collect(Collectors.toList());

        List<EstornoDeducaoParcelamento> parcelamentos = items.stream()
                .filter(EstornoDeducaoParcelamento.class::isInstance)
                .map(EstornoDeducaoParcelamento.class::cast)
                .collect(Collectors.toList());

        // The saves run in a fixed order: cancellations, payments, credit items, then installment
        // plans. Empty lists are passed as well.
        estornoDeducaoCreditoCancelamentoRepository.saveAll(cancelamentos);
        estornoDeducaoCreditoPagamentoRepository.saveAll(pagamentos);
        estornoDeducaoCreditoCreditoRepository.saveAll(creditos);
        estornoDeducaoParcelamentoRepository.saveAll(parcelamentos);
        // flush sends the inserts inside the chunk transaction, so a constraint failure or an
        // invalid proxy id fails this chunk rather than a later one.
        entityManager.flush();
    }
}
