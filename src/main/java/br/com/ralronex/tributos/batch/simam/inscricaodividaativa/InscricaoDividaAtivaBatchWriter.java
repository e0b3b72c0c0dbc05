/*
 * Persists each chunk of TipoLancamentoCredito items. It splits the items by runtime type into
 * debit and restitution entities, saves each group through its own repository, then flushes the
 * EntityManager. The StepExecution captured in beforeStep is used after every write to log a
 * running count with the job id. beforeStep must therefore run before the first afterWrite, which
 * reads that stored field.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.RestituicaoDebitoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
import br.com.ralronex.tributos.repository.simam.DebitoInscricaoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.RestituicaoDebitoDividaAtivaRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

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
public class InscricaoDividaAtivaBatchWriter implements ItemWriter<TipoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InscricaoDividaAtivaBatchWriter.class);

    /**
     * Set by beforeStep; it stays null until the step has started.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;

    private final DebitoInscricaoDividaAtivaRepository debitoInscricaoDividaAtivaRepository;
    private final RestituicaoDebitoDividaAtivaRepository restituicaoDebitoDividaAtivaRepository;

    public InscricaoDividaAtivaBatchWriter(EntityManager entityManager,
            DebitoInscricaoDividaAtivaRepository debitoInscricaoDividaAtivaRepository,
            RestituicaoDebitoDividaAtivaRepository restituicaoDebitoDividaAtivaRepository) {
        this.entityManager = entityManager;
        this.debitoInscricaoDividaAtivaRepository = debitoInscricaoDividaAtivaRepository;
        this.restituicaoDebitoDividaAtivaRepository = restituicaoDebitoDividaAtivaRepository;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * The logged figure adds this chunk's size to the step's read count as reported at the moment
     * the listener fires.
     */
    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    public void write(List<? extends TipoLancamentoCredito> items) {

        // Items are matched by isInstance, so subclasses count too. An item of neither type lands
        // in neither list and is not saved by this writer.
        List<DebitoInscricaoDividaAtiva> debitoInscricaoDividaAtiva = items.stream()
                .filter(DebitoInscricaoDividaAtiva.class::isInstance).map(DebitoInscricaoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        List<RestituicaoDebitoDividaAtiva> restituicaoDebitoDividaAtiva = items.stream()
                .filter(RestituicaoDebitoDividaAtiva.class::isInstance).map(RestituicaoDebitoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        // Debit entities are saved before restitution entities, within the chunk's transaction.
        debitoInscricaoDividaAtivaRepository.saveAll(debitoInscricaoDividaAtiva);
        restituicaoDebitoDividaAtivaRepository.saveAll(restituicaoDebitoDividaAtiva);

        // Flushing pushes the pending SQL to the database now. Constraint or mapping errors are
        // then raised inside write, where chunk processing handles them, instead of surfacing
        // later at commit.
        entityManager.flush();
    }

}
