/*
 * Persists each chunk of processed entities by splitting it by concrete type and saving each group
 * through its own repository, then logs running progress after each write. The step execution
 * captured before the step supplies the counts and job id for that log line.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCancelamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoPagamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoParcelamentoDividaAtivaRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@StepScope
@Slf4j
@Component
public class EstornoDeducaoCreditoDividaAtivaBatchWriter implements ItemWriter<EstornoTipoDeducaoDividaAtiva> {

    private final EntityManager entityManager;
    private final EstornoDeducaoCreditoCancelamentoDividaAtivaRepository estornodeducaoCreditoCancelamentoDividaAtivaRepository;
    private final EstornoDeducaoCreditoPagamentoDividaAtivaRepository estornodeducaoCreditoPagamentoDividaAtivaRepository;
    private final EstornoDeducaoCreditoCreditoDividaAtivaRepository estornodeducaoCreditoCreditoDividaAtivaRepository;
    private final EstornoDeducaoParcelamentoDividaAtivaRepository estornoDeducaoParcelamentoDividaAtivaRepository;

    /**
     * Set in beforeStep and read only by afterWrite, which relies on beforeStep having run first.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends EstornoTipoDeducaoDividaAtiva> items) throws Exception {
        // An item matching none of the four types falls into no list and is not saved. An empty
        // list is simply passed to saveAll.
        List<EstornoDeducaoCancelamentoDividaAtiva> cancelamentos = items.stream().filter(EstornoDeducaoCancelamentoDividaAtiva.class::isInstance).map(EstornoDeducaoCancelamentoDividaAtiva.class::cast).collect(Collectors.toList());
        List<EstornoDeducaoPagamentoDividaAtiva> pagamentos = items.stream().filter(EstornoDeducaoPagamentoDividaAtiva.class::isInstance).map(EstornoDeducaoPagamentoDividaAtiva.class::cast).collect(Collectors.toList());
        List<EstornoDeducaoCreditoCreditoDividaAtiva> creditos = items.stream().filter(EstornoDeducaoCreditoCreditoDividaAtiva.class::isInstance).map(EstornoDeducaoCreditoCreditoDividaAtiva.class::cast).collect(Collectors.toList());
        List<EstornoDeducaoParcelamentoDividaAtiva> parcelamentos = items.stream().filter(EstornoDeducaoParcelamentoDividaAtiva.class::isInstance).map(EstornoDeducaoParcelamentoDividaAtiva.class::cast).collect(Collectors.toList());

        // Groups are saved in the order cancellations, payments, credits, installments. The header
        // ids they carry were already inserted and flushed by the processor.
        estornodeducaoCreditoCancelamentoDividaAtivaRepository.saveAll(cancelamentos);
        estornodeducaoCreditoPagamentoDividaAtivaRepository.saveAll(pagamentos);
        estornodeducaoCreditoCreditoDividaAtivaRepository.saveAll(creditos);
        estornoDeducaoParcelamentoDividaAtivaRepository.saveAll(parcelamentos);
        // flush forces the inserts out inside write, so a constraint failure surfaces here as a
        // write error for this chunk instead of at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends EstornoTipoDeducaoDividaAtiva> items) {
        // The logged count adds this chunk's size to the read count held by the step execution.
        // For example, a read count of 20000 and a chunk of 10000 logs 30000.
        log.info(
                "SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(),
                stepExecution.getJobExecution().getId()
        );
    }
}
