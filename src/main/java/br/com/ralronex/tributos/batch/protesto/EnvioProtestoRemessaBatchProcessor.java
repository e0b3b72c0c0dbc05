/*
 * Converts each Protesto into a ProtestoRemessaItem of one remittance and gives the items
 * consecutive sequence numbers. Before the step runs, it loads the ProtestoRemessa named by the
 * idProtestoRemessa job parameter and the next free sequence for that remittance. process then
 * passes each protesto, the remittance and the next number to the item service. Step scope builds
 * a fresh instance for each step execution.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.service.ProtestoRemessaItemService;
import br.com.ralronex.tributos.service.ProtestoRemessaService;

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
public class EnvioProtestoRemessaBatchProcessor implements ItemProcessor<Protesto, ProtestoRemessaItem> {

    private static final String ID_PROTESTO_REMESSA = "idProtestoRemessa";

    private final ProtestoRemessaService protestoRemessaService;
    private final ProtestoRemessaItemService protestoRemessaItemService;
    /**
     * Set only in beforeStep, so process depends on beforeStep having run first.
     */
    private ProtestoRemessa protestoRemessa;
    /**
     * getAndIncrement returns the current value and then advances it. Starting at 5, three items
     * receive 5, 6 and 7.
     */
    private AtomicLong sequencia;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {

        // The job validator requires the idProtestoRemessa key, so it is present when the step
        // starts.
        protestoRemessa = protestoRemessaService
                .findOne(stepExecution.getJobParameters().getLong(ID_PROTESTO_REMESSA));

        // Busca a proxima sequencia do item de acordo com a entidade, exercicio e
        // remessa
        sequencia = new AtomicLong(protestoRemessaItemService.findNextSequence(protestoRemessa.getEntidade(),
                protestoRemessa.getExercicio(), protestoRemessa.getRemessa()));
    }

    @Override
    public ProtestoRemessaItem process(@Nullable Protesto protesto) throws Exception {
        // A null return tells Spring Batch to filter the item, so nothing reaches the writer for
        // it.
        if (Objects.isNull(protesto))
            return null;
        log.debug("Criando item de remessa para o protesto com id {}", protesto.getId());
        return protestoRemessaItemService.create(protestoRemessa, protesto, sequencia.getAndIncrement());
    }

}
