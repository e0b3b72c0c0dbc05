/*
 * Acts as the step's writer. It keeps the StepExecution given before the step, while write and
 * afterWrite do nothing, because the processor saves its own data and passes no items on.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
public class AtualizacaoCreditoParcelamentoBatchWriter implements ItemWriter<TipoAtualizacaoCredito> {

    /**
     * Set by beforeStep. Because the bean is step scoped, each step execution gets its own
     * instance.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoAtualizacaoCredito> items) throws Exception {
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoAtualizacaoCredito> items) {
    }
}
