/*
 * Passes each active-debt enrolment row and the current step execution to the validation service
 * and returns the errors it reports, so the step writes one list per row.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.inscricaodividaativa;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.InscricaoDividaAtivaValidacao;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.InscricaoDividaAtivaValidacaoSimAmService;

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
public class InscricaoDividaAtivaValidacaoBatchProcessor implements ItemProcessor<InscricaoDividaAtivaValidacao, List<ErrosImportacaoSIMAM>> {

    /**
     * Filled by beforeStep, which must run before the first process call for the service to
     * receive a non-null execution.
     */
    private StepExecution stepExecution;
    private final InscricaoDividaAtivaValidacaoSimAmService service;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(InscricaoDividaAtivaValidacao inscricao) throws Exception {
        // Any exception from the service propagates and fails the chunk, since the step configures
        // no skip or retry.
        return this.service.validateInscricaoDividaAtiva(inscricao, this.stepExecution);
    }
}
