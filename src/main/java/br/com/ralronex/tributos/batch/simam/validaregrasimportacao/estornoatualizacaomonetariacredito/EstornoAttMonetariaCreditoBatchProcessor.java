/*
 * Hands each row the step reads to the validation service together with the current StepExecution,
 * and returns the list of ErrosImportacaoSIMAM that the step then passes to its writer.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoatualizacaomonetariacredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoAtualizacaoMonetariaCredValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoAtualizacaoMonetariaCredValidacaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own instance, so the stored StepExecution always
 * belongs to the run that is processing.
 */
@Component
@StepScope
@RequiredArgsConstructor
public class EstornoAttMonetariaCreditoBatchProcessor implements ItemProcessor<EstornoAtualizacaoMonetariaCredValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final EstornoAtualizacaoMonetariaCredValidacaoService estornoAtualizacaoMonetariaCredValidacaoService;

    private StepExecution stepExecution;

    /**
     * Runs before the first item is processed. Until it runs, stepExecution is null and process
     * would pass null to the service.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(EstornoAtualizacaoMonetariaCredValidacaoDTO item) {
        return estornoAtualizacaoMonetariaCredValidacaoService.validateEstornoAtualizacaoMonetariaCred(item, stepExecution);
    }

}
