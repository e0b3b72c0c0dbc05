/*
 * Saves each AnaliseArrecadacao of a chunk through the repository, then logs a running total of
 * items for the period. beforeStep captures the StepExecution, which afterWrite needs to read the
 * job parameters and the read count.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.acompanhamentoperiodo;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.repository.relatoriogerencial.AcompanhamentoPeriodoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class AcompanhamentoPeriodoBatchWriter implements ItemWriter<AnaliseArrecadacao> {

    private final AcompanhamentoPeriodoRepository acompanhamentoPeriodoRepository;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends AnaliseArrecadacao> items) throws Exception {
        // Items are saved one at a time, in chunk order, inside the chunk transaction.
        items.forEach(this.acompanhamentoPeriodoRepository::save);
    }

    @AfterWrite
    public void afterWrite(List<? extends AnaliseArrecadacao> items) {
        Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
        Long mes = stepExecution.getJobExecution().getJobParameters().getLong("mes");
        // The step's read count does not yet include the chunk being written, so this chunk's size
        // is added. For example, after the second chunk of 500 the total is 500 + 500 = 1000.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();

        log.info("Finalizado chunk do Acompanhamento por período referente ao período {}/{}. Itens verificados até o momento {}",
                mes, exercicio, quantidadeProcessada);
    }
}
