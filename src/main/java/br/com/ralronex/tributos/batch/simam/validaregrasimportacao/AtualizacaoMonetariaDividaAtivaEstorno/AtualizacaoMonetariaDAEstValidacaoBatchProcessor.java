/*
 * Hands each AtualizacaoMonetariaDAEst DTO to its validation service with the current
 * StepExecution and returns the resulting error list for the writer. The processor is step scoped,
 * and beforeStep stores the execution before items flow, so the service receives it on every call.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtivaEstorno;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAEstValidacaoDTO;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.AtualizacaoMonetariaDAEstValidacaoAMService;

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
public class AtualizacaoMonetariaDAEstValidacaoBatchProcessor implements
		ItemProcessor<AtualizacaoMonetariaDAEstValidacaoDTO, List<ErrosImportacaoSIMAM>> {

	private final AtualizacaoMonetariaDAEstValidacaoAMService atualizacaoMonetariaDAEstValidacaoAMService;

	/**
	 * Stays null until beforeStep is called. A fresh instance per step execution keeps it from
	 * pointing at another run.
	 */
	private StepExecution stepExecution;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
	}

	@Override
	public List<ErrosImportacaoSIMAM> process(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO) {
		// The service's list is returned unchanged, and any exception it throws propagates to the
		// step.
		return atualizacaoMonetariaDAEstValidacaoAMService.validateAtualizacaoMonetariaDAEst(atualizacaoMonetariaDAEstValidacaoDTO, stepExecution);
	}

}
