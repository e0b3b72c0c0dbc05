/*
 * Step-scoped processor that passes each deduction-credit record, with the current StepExecution,
 * to DeducaoCreditoDaValidacaoAmService and returns the validation errors it produces for the
 * writer.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoDaValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.DeducaoCreditoDaValidacaoAmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class DeducaoCreditoDaValidacaoBatchProcessor implements ItemProcessor<DeducaoCreditoDaValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final DeducaoCreditoDaValidacaoAmService deducaoCreditoDaValidacaoAmService;

    /**
     * Set by beforeStep and read in process. Step scope gives each step execution its own
     * instance, so the stored value always belongs to the current run.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(DeducaoCreditoDaValidacaoDTO item) throws Exception {
        // No skip or retry is configured on the step, so an exception thrown by the service fails
        // the step.
        return deducaoCreditoDaValidacaoAmService.validate(item, stepExecution);
    }
}
