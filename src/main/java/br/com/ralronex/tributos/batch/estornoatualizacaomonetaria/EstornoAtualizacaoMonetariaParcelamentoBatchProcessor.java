/*
 * Subtracts each item's update amount from its installment debt, lowering both the debt value and
 * its accumulated monetary update, and saves the debt. The item is returned unchanged, so the
 * writer receives every read row and applies the same amounts to the parent debts.
 */
package br.com.ralronex.tributos.batch.estornoatualizacaomonetaria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitosEstornoAtualizacaoDTO;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;

import java.math.BigDecimal;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class EstornoAtualizacaoMonetariaParcelamentoBatchProcessor
		implements ItemProcessor<DebitosEstornoAtualizacaoDTO, DebitosEstornoAtualizacaoDTO> {

	private final DebitoParcelaTributoService debitoParcelaTributoService;

	@Override
	public DebitosEstornoAtualizacaoDTO process(DebitosEstornoAtualizacaoDTO item) throws Exception {
		// compareTo treats 0 and 0.00 as equal, which equals would not. A zero item skips the
		// lookup and save but still goes to the writer, which records it.
		if (item.getValorAtualizacao().compareTo(BigDecimal.ZERO) == 0) {
			return item;
		}

		// A missing installment debt throws, which fails the chunk.
		DebitoParcelaTributo debitoParcelaTributo = debitoParcelaTributoService.findById(item.getIdDebitoParcelaTributo()).orElseThrow(
				() -> new EloValidationException(String.format("Não foi possível encontrar registro com o id %d",
						item.getIdDebitoParcelaTributo())));
		// Example: valor 150.00, valorAtualizacao 20.00 and an item amount of 20.00 leave valor at
		// 130.00 and valorAtualizacao at 0.00.
		debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().subtract(item.getValorAtualizacao()));
		debitoParcelaTributo
				.setValorAtualizacao(debitoParcelaTributo.getValorAtualizacao().subtract(item.getValorAtualizacao()));
		debitoParcelaTributoService.save(debitoParcelaTributo, null);

		return item;
	}
}
