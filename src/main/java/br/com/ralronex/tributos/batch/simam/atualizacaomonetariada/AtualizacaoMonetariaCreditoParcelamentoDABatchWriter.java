/*
 * Serves as the step's writer, with empty write and afterWrite bodies. The processor already saves
 * every record and returns null, so this class only keeps the StepExecution handed over before the
 * step.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoParcelamentoDABatchWriter implements ItemWriter<TipoAtualizacaoMonetariaCreditoDA> {

    /**
     * Set by beforeStep; nothing in this class reads it afterward.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * Declared for LancamentoCreditoTributo lists and has an empty body.
     */
    @AfterWrite
    public void afterWrite(final List<? extends LancamentoCreditoTributo> items) {

    }

    /**
     * Receives only the items the processor does not filter out, and since process returns null
     * whenever it completes, nothing arrives here to store.
     */
    @Override
    public void write(final List<? extends TipoAtualizacaoMonetariaCreditoDA> items) {

    }

}
