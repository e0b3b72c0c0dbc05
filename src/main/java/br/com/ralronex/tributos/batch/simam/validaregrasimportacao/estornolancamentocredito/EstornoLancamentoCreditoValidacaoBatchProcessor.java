/*
 * Adapts the reversal validation service to the step's item processor, taking one DTO in and
 * giving its list of import errors out; the service also receives the current step execution,
 * captured before the step starts.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornolancamentocredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoLancamentoCreditoValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoLancamentoCreditoValidacaoService;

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
public class EstornoLancamentoCreditoValidacaoBatchProcessor implements ItemProcessor<EstornoLancamentoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> {

    /**
     * Set by beforeStep and handed to the service with every item; it stays null if process runs
     * without beforeStep having been called.
     */
    private StepExecution stepExecution;

    private final EstornoLancamentoCreditoValidacaoService estornoLancamentoCreditoValidacaoService;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }
    @Override
    public List<ErrosImportacaoSIMAM> process(EstornoLancamentoCreditoValidacaoDTO estornoLancamentoCreditoValidacaoDTO) {
        return estornoLancamentoCreditoValidacaoService.validateEstornoLancamentoCredito(estornoLancamentoCreditoValidacaoDTO, stepExecution);
    }
}
