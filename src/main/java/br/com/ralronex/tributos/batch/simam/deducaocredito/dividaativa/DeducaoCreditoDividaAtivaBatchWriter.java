/*
 * Persists each chunk of a Spring Batch step whose items are a mix of TipoDeducaoDividaAtiva
 * subtypes. write splits the chunk into six lists by concrete class, passes each list to the
 * repository for that class, then flushes the EntityManager so the inserts reach the database
 * inside the chunk's transaction. The StepExecution captured in beforeStep is shared with
 * afterWrite, which logs a running count, so beforeStep must run before any chunk is written.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitadoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCancelamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoReabilitadoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoParcelamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoReabilitacaoParcelamentoDividaAtivaRepository;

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

/**
 * With step scope, a new instance is created for each step execution, so the captured
 * StepExecution belongs to the current run only.
 */
@Slf4j
@StepScope
@Component
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaBatchWriter implements ItemWriter<TipoDeducaoDividaAtiva> {

    private final EntityManager entityManager;
    private final DeducaoCreditoCancelamentoDividaAtivaRepository deducaoCreditoCancelamentoDividaAtivaRepository;
    private final DeducaoCreditoPagamentoDividaAtivaRepository deducaoCreditoPagamentoDividaAtivaRepository;
    private final DeducaoCreditoCreditoDividaAtivaRepository deducaoCreditoCreditoDividaAtivaRepository;
    private final DeducaoCreditoParcelamentoDividaAtivaRepository deducaoCreditoParcelamentoDividaAtivaRepository;
    private final DeducaoCreditoReabilitacaoParcelamentoDividaAtivaRepository deducaoCreditoReabilitacaoParcelamentoDividaAtivaRepository;
    private final DeducaoCreditoPagamentoReabilitadoDividaAtivaRepository deducaoCreditoPagamentoReabilitadoDividaAtivaRepository;

    /**
     * Set by beforeStep and null until then; afterWrite dereferences it without a check.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoDeducaoDividaAtiva> items) throws Exception {
        // Each list is built with isInstance, so an item of a class outside these six lands in no
        // list and is not saved, while an item matching more than one of the classes would be
        // saved once per matching list.
        List<DeducaoCancelamentoDividaAtiva> cancelamentos = items.stream()
                .filter(DeducaoCancelamentoDividaAtiva.class::isInstance)
                .map(DeducaoCancelamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<DeducaoPagamentoDividaAtiva> pagamentos = items.stream()
                .filter(DeducaoPagamentoDividaAtiva.class::isInstance)
                .map(DeducaoPagamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<DeducaoCreditoCreditoDividaAtiva> creditos = items.stream()
                .filter(DeducaoCreditoCreditoDividaAtiva.class::isInstance)
                .map(DeducaoCreditoCreditoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<DeducaoParcelamentoDividaAtiva> parcelamentos = items.stream()
                .filter(DeducaoParcelamentoDividaAtiva.class::isInstance)
                .map(DeducaoParcelamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<DeducaoReabilitacaoParcelamentoDividaAtiva> reabilitacaoParcelamentos = items.stream()
                .filter(DeducaoReabilitacaoParcelamentoDividaAtiva.class::isInstance)
                .map(DeducaoReabilitacaoParcelamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<DeducaoPagamentoReabilitadoDividaAtiva> pagamentosReabilitados = items.stream()
                .filter(DeducaoPagamentoReabilitadoDividaAtiva.class::isInstance)
                .map(DeducaoPagamentoReabilitadoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        // Saves run in this fixed order, one repository per class; an empty list results in no
        // inserts for that class.
        deducaoCreditoCancelamentoDividaAtivaRepository.saveAll(cancelamentos);
        deducaoCreditoPagamentoDividaAtivaRepository.saveAll(pagamentos);
        deducaoCreditoCreditoDividaAtivaRepository.saveAll(creditos);
        deducaoCreditoParcelamentoDividaAtivaRepository.saveAll(parcelamentos);
        deducaoCreditoReabilitacaoParcelamentoDividaAtivaRepository.saveAll(reabilitacaoParcelamentos);
        deducaoCreditoPagamentoReabilitadoDividaAtivaRepository.saveAll(pagamentosReabilitados);

        // Flushing here makes the pending SQL run during write, so a constraint or mapping error
        // is thrown from this chunk's write and not only later at commit.
        entityManager.flush();
    }

    /**
     * The logged total is the step's read count plus the chunk size: with a read count of 100 and
     * a chunk of 20 items the message shows 120, along with the job execution id.
     */
    @AfterWrite
    public void afterWrite(List<? extends TipoDeducaoDividaAtiva> items) {
        log.info("SIM-AM - Deduções de Créditos em Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(),
                stepExecution.getJobExecution().getId());
    }
}
