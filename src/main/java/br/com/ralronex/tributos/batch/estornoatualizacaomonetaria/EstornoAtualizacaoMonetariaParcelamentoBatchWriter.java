/*
 * Records a reversal item for every item in a chunk, keyed by the reversal, its original monetary
 * update and the installment debt. It then totals the chunk's update amounts per parent debt and
 * subtracts each total from that debt's valorTributo. beforeStep loads the reversal once into a
 * field, and write relies on it, so write must run after beforeStep. Step scope gives each step
 * execution its own instance and field.
 */
package br.com.ralronex.tributos.batch.estornoatualizacaomonetaria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetariaItem;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetariaItemId;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitosEstornoAtualizacaoDTO;
import br.com.ralronex.tributos.repository.parcelamento.EstornoAtualizacaoMonetariaItemRepository;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.EstornoAtualizacaoMonetariaService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class EstornoAtualizacaoMonetariaParcelamentoBatchWriter implements ItemWriter<DebitosEstornoAtualizacaoDTO> {

	private final DebitoTributoService debitoTributoService;
	private final EstornoAtualizacaoMonetariaItemRepository estornoAtualizacaoMonetariaItemRepository;
	private final EstornoAtualizacaoMonetariaService estornoAtualizacaoMonetariaService;
	/**
	 * This is set in beforeStep and reused, unchanged, by every chunk of the step.
	 */
	private EstornoAtualizacaoMonetaria estornoAtualizacaoMonetaria;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		var idEstorno = stepExecution.getJobParameters().getLong("idEstornoAtualizacaoMonetaria");

		estornoAtualizacaoMonetaria = estornoAtualizacaoMonetariaService.findOne(idEstorno);
	}

	@Override
	public void write(List<? extends DebitosEstornoAtualizacaoDTO> items) {
		// Saving happens inside map while the stream is collected. groupingBy then sums
		// valorAtualizacao per idDebitoTributo. Example: items (debt 7, 10.00), (debt 7, 5.00) and
		// (debt 9, 0) give {7: 15.00, 9: 0}.
		Map<Long, BigDecimal> valorParaAtualizar = items.stream().map(item -> {

			var idItem = new EstornoAtualizacaoMonetariaItemId();
			idItem.setIdEstorno(estornoAtualizacaoMonetaria.getId());
			idItem.setIdAtualizacaoMonetaria(estornoAtualizacaoMonetaria.getAtualizacaoMonetaria().getId());
			idItem.setIdDebitoParcelaTributo(item.getIdDebitoParcelaTributo());

			var itemEstorno = new EstornoAtualizacaoMonetariaItem();
			itemEstorno.setId(idItem);
			// Every item is saved here, including zero-amount ones the processor left alone.
			estornoAtualizacaoMonetariaItemRepository.save(itemEstorno);
			return item;
		}).collect(Collectors.groupingBy(DebitosEstornoAtualizacaoDTO::getIdDebitoTributo,
				Collectors.reducing(BigDecimal.ZERO, DebitosEstornoAtualizacaoDTO::getValorAtualizacao,
						BigDecimal::add)));

		valorParaAtualizar.forEach((idDebitoTributo, valor) -> {
			// A zero total, such as debt 9 in the example, needs no lookup or save.
			if (valor.compareTo(BigDecimal.ZERO) == 0) {
				return;
			}

			DebitoTributo debitoTributo = debitoTributoService.findByIdDebitoTributo(idDebitoTributo)
					.orElseThrow(() -> new EloValidationException(
							String.format("Não foi possível encontrar débito tributo com o id %d", idDebitoTributo)));

			// A null valorTributo, or one below the total, throws and fails the chunk. Example:
			// valorTributo 12.00 with a total of 15.00 throws.
			if (Objects.isNull(debitoTributo.getValorTributo()) || debitoTributo.getValorTributo().compareTo(valor) < 0) {
				throw new EloValidationException(
						String.format("O débito tributo %d não possui valor suficiente para realizar o estorno da atualização monetária. "
								+ "Valor atual: %.2f, valor que tentou ser estornado: %.2f",
								idDebitoTributo,
								debitoTributo.getValorTributo(),
								valor));
			}

			// Example: valorTributo 20.00 minus a total of 15.00 leaves 5.00.
			debitoTributo.setValorTributo(debitoTributo.getValorTributo().subtract(valor));
			debitoTributoService.save(debitoTributo, null);
		});

	}
}
