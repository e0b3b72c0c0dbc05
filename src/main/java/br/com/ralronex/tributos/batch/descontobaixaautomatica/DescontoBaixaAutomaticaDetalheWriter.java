/*
 * Saves each processed chunk of payment details through the repository, then logs a running total
 * of saved items after each write.
 */
package br.com.ralronex.tributos.batch.descontobaixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class DescontoBaixaAutomaticaDetalheWriter implements ItemWriter<BaixaAutomaticaDetalhe> {

    private final BaixaAutomaticaDetalheRepository repository;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution){
        // Kept so that afterWrite can read the step's write count.
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends BaixaAutomaticaDetalhe> items){
        // Adds this chunk's size to the count recorded on the step. With 1000 recorded and a chunk
        // of 120, it logs 1120.
        log.info("Total de itens salvos: {}", stepExecution.getWriteCount() + items.size());
    }

    @Override
    public void write(List<? extends BaixaAutomaticaDetalhe> items) throws Exception {
        repository.saveAll(items);
    }
}
