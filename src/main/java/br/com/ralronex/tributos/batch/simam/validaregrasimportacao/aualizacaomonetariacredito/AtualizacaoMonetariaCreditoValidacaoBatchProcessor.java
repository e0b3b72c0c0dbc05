/*
 * Validates one monetary-update credit row per call by handing it, together with the current step
 * execution, to the validation service, and returns the service's list of import errors. A new
 * instance is created for each step run.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.aualizacaomonetariacredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AttMonetariaCreditoValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.AtualizacaoMonetariaCreditoValidacaoService;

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
public class AtualizacaoMonetariaCreditoValidacaoBatchProcessor implements ItemProcessor<AttMonetariaCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final AtualizacaoMonetariaCreditoValidacaoService atualizacaoMonetariaCreditoValidacaoService;

    /**
     * Filled by beforeStep before any item is processed; without that callback the service would
     * receive null here.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO) {
        // Passing the step execution gives the service access to this run's job parameters and
        // execution context.
        return this.atualizacaoMonetariaCreditoValidacaoService.validateAttMonetariaCredito(attMonetariaCreditoValidacaoDTO, this.stepExecution);
    }
}
