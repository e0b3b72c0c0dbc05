/*
 * Applies the deduction validation rules to one credit-deduction row per call and returns the
 * resulting import errors. The step execution is stored when the step begins and is forwarded to
 * the service with each row.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.DeducaoCreditoValidacaoAMService;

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
public class DeducaoCreditoValidacaoBatchProcessor implements ItemProcessor<DeducaoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final DeducaoCreditoValidacaoAMService deducaoCreditoValidacaoAMService;

    /**
     * Assigned in beforeStep. process expects this callback to have run first, or null is
     * forwarded.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // The service sees the row alongside the step execution, from which the run's parameters
        // and context can be read.
        return this.deducaoCreditoValidacaoAMService.validate(deducaoCreditoValidacaoDTO, this.stepExecution);
    }
}
