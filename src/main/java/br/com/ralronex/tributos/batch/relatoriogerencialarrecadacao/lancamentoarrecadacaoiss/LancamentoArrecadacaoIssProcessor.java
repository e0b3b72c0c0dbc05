/*
 * Turns each row read by the step into an ArrecadacaoAnualMesDivida. It does this by passing the
 * row to LancamentoArrecadacaoIssService together with the job's entidade, exercicio and mes
 * parameters.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacaoiss;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacaoiss.LancamentoArrecadacaoIssService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class LancamentoArrecadacaoIssProcessor implements ItemProcessor<ArrecadacaoAnualMesDividaDTO, ArrecadacaoAnualMesDivida> {

    private final LancamentoArrecadacaoIssService lancamentoArrecadacaoIssService;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public ArrecadacaoAnualMesDivida process(ArrecadacaoAnualMesDividaDTO item) {
        // The parameters are read again for every item from the StepExecution captured by
        // beforeStep. entidade is not a required key, so getLong can return null here. If
        // processarBatch returns null, Spring Batch filters that item out and the writer never
        // receives it.
        Long entidade = stepExecution.getJobExecution().getJobParameters().getLong("entidade");
        Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
        Long mes = stepExecution.getJobExecution().getJobParameters().getLong("mes");
        return lancamentoArrecadacaoIssService.processarBatch(item, entidade, exercicio, mes);
    }
}
