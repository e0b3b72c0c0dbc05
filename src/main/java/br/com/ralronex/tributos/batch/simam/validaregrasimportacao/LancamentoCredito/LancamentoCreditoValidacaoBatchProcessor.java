/*
 * Processes each LancamentoCreditoValidacaoDTO by handing it to
 * LancamentoCreditoValidacaoAMService and returning the error list the service builds. The
 * StepExecution captured before the step starts goes along with every item.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.LancamentoCredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.LancamentoCreditoValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.LancamentoCreditoValidacaoAMService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@StepScope
public class LancamentoCreditoValidacaoBatchProcessor implements ItemProcessor<LancamentoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    private final LancamentoCreditoValidacaoAMService lancamentoCreditoValidacaoAMService;
    /**
     * This field is null until beforeStep runs, and step scope gives each step execution its own
     * processor with its own value.
     */
    private StepExecution stepExecution;

    /**
     * The step builder registers this annotated method as a listener, so it runs before the first
     * process call.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO) {

        return lancamentoCreditoValidacaoAMService.validateLancamentoCredito(lancamentoCreditoValidacaoDTO, stepExecution);
    }

}
