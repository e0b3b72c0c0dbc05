/*
 * Passes each row the step reads, along with the current StepExecution, to the validation service.
 * It returns the list of ErrosImportacaoSIMAM that the step sends to its writer.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoDeducaoCreditoValidacaoAMService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scope creates a new instance per step execution, so the stepExecution field is not carried
 * over from an earlier run.
 */
@Component
@StepScope
@RequiredArgsConstructor
public class EstornoDeducaoCreditoValidacaoBatchProcessor implements ItemProcessor<EstornoDeducaoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final EstornoDeducaoCreditoValidacaoAMService estornoDeducaoCreditoValidacaoAMService;

    private StepExecution stepExecution;

    /**
     * Must run before process is first called. Until then stepExecution is null and is passed to
     * the service as is.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(EstornoDeducaoCreditoValidacaoDTO item) {
        return estornoDeducaoCreditoValidacaoAMService.validate(item, stepExecution);
    }

}
