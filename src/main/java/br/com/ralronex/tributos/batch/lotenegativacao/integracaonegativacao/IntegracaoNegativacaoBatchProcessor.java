/*
 * Turns each read negativation id into an integration result. beforeStep fixes the integration
 * type once per step execution; process, called concurrently from pool threads, then loads the
 * negativation and hands it to the receiver. A receiver failure is recorded on the negativation
 * and the item is filtered by returning null, so one bad item does not fail the step.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.integracaonegativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.IntegracaoNegativacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.service.integracaonegativacao.IntegracaoNegativacaoReceiver;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class IntegracaoNegativacaoBatchProcessor implements ItemProcessor<IntegracaoNegativacaoDTO, NegativacaoResumoDTO> {

	private static final String ID_LOTE = "idLote";
	
	private final IntegracaoNegativacaoReceiver integracaoNegativacaoReceiver;
	private final NegativacaoService negativacaoService;
	/**
	 * Written only in beforeStep and afterwards only read by the worker threads.
	 */
	private TipoIntegracaoNegativacao tipoIntegracao;
	
	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		// valueOf throws unless the parameter exactly matches a constant name, which stops the
		// step before any item is processed.
		tipoIntegracao = TipoIntegracaoNegativacao.valueOf(
				stepExecution.getJobParameters().getString("tipoIntegracao"));
		
		log.info("Iniciando {} do registro das negativações do lote de negativação - IdLote: {}, JobExecutionId: {}.", 
				tipoIntegracao.getDescricao(),
				stepExecution.getJobParameters().getLong(ID_LOTE),
				stepExecution.getJobExecution().getId());
	}

	@Override
	public NegativacaoResumoDTO process(IntegracaoNegativacaoDTO item) {
		// The lookup sits outside the try, so an exception here is not recorded as an integration
		// error and propagates to the step instead.
		Negativacao negativacao = negativacaoService.findOneForIntegracao(item.getIdNegativacao());
		try {
			return integracaoNegativacaoReceiver.receiveRequest(negativacao, tipoIntegracao);
		} catch (Exception ex) {
			log.error("Erro na {} do Registro da Negativação {} Erro: {}", 
					tipoIntegracao.getDescricao(), item.getIdNegativacao(), ex.getMessage(), ex);
			
			negativacaoService.registrarErroIntegracao(negativacao,
					tipoIntegracao.isInclusao(), montarMensagemErro(ex));

			return null;
		}
	}
	
	private String montarMensagemErro(Exception ex) {
		// Falls back to the simple class name when the message is null, e.g. a bare
		// NullPointerException yields "NullPointerException".
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(); 
	}
}
