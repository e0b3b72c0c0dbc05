/*
 * Passes each AtualizacaoMonetariaDA DTO read by the step to the validation service, together with
 * the current StepExecution, and returns the service's error list as the item written. The
 * execution is captured by the before-step callback, which must run before process is called.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtiva;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.AtualizacaoMonetariaDAValidacaoAMService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@StepScope
@RequiredArgsConstructor
@Component
public class AtualizacaoMonetariaDAValidacaoBatchProcessor implements
		ItemProcessor<AtualizacaoMonetariaDAValidacaoDTO, List<ErrosImportacaoSIMAM>> {

	private final AtualizacaoMonetariaDAValidacaoAMService atualizacaoMonetariaDAValidacaoAMService;


	/**
	 * Holds null until beforeStep runs. Step scope creates a new processor for each step
	 * execution, so this field never holds an earlier run's execution.
	 */
	private StepExecution stepExecution;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
	}

	@Override
	public List<ErrosImportacaoSIMAM> process(AtualizacaoMonetariaDAValidacaoDTO atualizacaoMonetariaDAValidacaoDTO) {
		// Returns exactly what the service gives back; this method adds no filtering or error
		// handling of its own.
		return atualizacaoMonetariaDAValidacaoAMService.validateAtualizacaoMonetariaDA(atualizacaoMonetariaDAValidacaoDTO, stepExecution);
	}

}
