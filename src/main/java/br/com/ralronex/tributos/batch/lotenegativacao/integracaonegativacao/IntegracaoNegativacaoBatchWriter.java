/*
 * Fills the step's required writer slot but ignores the summaries it receives; the effects of each
 * item happen in the processor, and null results never reach this method.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.integracaonegativacao;

import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class IntegracaoNegativacaoBatchWriter implements ItemWriter<NegativacaoResumoDTO> {

	@Override
	public void write(List<? extends NegativacaoResumoDTO> itens) throws Exception {
		// Sem gravação nesta etapa.
	}
}
