/*
 * Turns each AnaliseArrecadacaoDTO into an AnaliseArrecadacao entity with toEntity, passing the
 * "mes" job parameter. That parameter is read from the StepExecution captured in beforeStep.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.acompanhamentoperiodo;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoDTO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class AcompanhamentoPeriodoProcessor implements ItemProcessor<AnaliseArrecadacaoDTO, AnaliseArrecadacao> {

    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public AnaliseArrecadacao process(AnaliseArrecadacaoDTO item) {
        // Needs beforeStep to have run first; stepExecution is null until then.
        Long mes = this.stepExecution.getJobExecution().getJobParameters().getLong("mes");
        return item.toEntity(mes);
    }

}
