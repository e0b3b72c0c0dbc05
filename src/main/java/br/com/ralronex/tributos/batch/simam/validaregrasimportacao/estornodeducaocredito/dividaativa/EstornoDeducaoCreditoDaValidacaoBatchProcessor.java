/*
 * Adapts the validation service to Spring Batch's ItemProcessor contract. It hands each row from
 * the reader to the service together with the current StepExecution. The service can then read job
 * parameters or the execution context.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoDaValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoDeducaoCreditoDaValidacaoAmService;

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
public class EstornoDeducaoCreditoDaValidacaoBatchProcessor implements ItemProcessor<EstornoDeducaoCreditoDaValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final EstornoDeducaoCreditoDaValidacaoAmService estornoDeducaoCreditoDaValidacaoAmService;

    /**
     * Null until beforeStep runs. The step-scoped bean gets a fresh value for every step
     * execution.
     */
    private StepExecution stepExecution;

    /**
     * Because this processor is given to the step, Spring Batch registers its annotated methods as
     * a listener. This method therefore runs before the first process call.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }


    @Override
    public List<ErrosImportacaoSIMAM> process(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCredito) throws Exception {
        // If the service returns null, Spring Batch filters the row out and the writer never sees
        // it.
        return estornoDeducaoCreditoDaValidacaoAmService.validate(estornoDeducaoCredito, stepExecution);
    }
}
