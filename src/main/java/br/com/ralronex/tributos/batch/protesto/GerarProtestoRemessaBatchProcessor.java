/*
 * Turns each Protesto read in the step into the remittance items for one remittance, and numbers
 * them from a shared counter. Before the step starts, it loads the ProtestoRemessa named by a job
 * parameter and seeds the counter with the next sequence for that remittance's entity, year and
 * remittance number. Each process call then hands the remittance, the protesto and the same
 * counter to the item service, which builds that protesto's items.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.service.ProtestoRemessaItemService;
import br.com.ralronex.tributos.service.ProtestoRemessaService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class GerarProtestoRemessaBatchProcessor implements ItemProcessor<Protesto, List<ProtestoRemessaItem>> {

    private static final String ID_PROTESTO_REMESSA = "idProtestoRemessa";

    private final ProtestoRemessaService protestoRemessaService;
    private final ProtestoRemessaItemService protestoRemessaItemService;

    private ProtestoRemessa protestoRemessa;
    /**
     * Holds the same AtomicLong instance across every process call in the step, so any increments
     * the service makes carry over to the next protesto.
     */
    private AtomicLong sequencia;

    /**
     * Must run before process: both fields stay null until it does.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        protestoRemessa = protestoRemessaService.findOne(stepExecution.getJobParameters().getLong(ID_PROTESTO_REMESSA));
        sequencia = new AtomicLong(protestoRemessaItemService.findNextSequence(protestoRemessa.getEntidade(),
                protestoRemessa.getExercicio(), protestoRemessa.getRemessa()));
    }

    @Override
    public List<ProtestoRemessaItem> process(@Nullable Protesto protesto) throws Exception {
        // Returns an empty list instead of null. In Spring Batch a null result filters the item
        // out, while an empty list still reaches the writer.
        if (Objects.isNull(protesto)) {
            return Collections.emptyList();
        }
        log.debug("Criando itens de remessa para o protesto com id {}", protesto.getId());
        return protestoRemessaItemService.createItens(protestoRemessa, protesto, sequencia);
    }
}
