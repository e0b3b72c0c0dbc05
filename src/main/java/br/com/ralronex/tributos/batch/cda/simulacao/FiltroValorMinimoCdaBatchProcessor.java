/*
 * Removes the items of a CDA batch whose total value falls below a configured minimum, one item id
 * at a time. Before the step starts, beforeStep reads the minimum from the JSON job parameter
 * geracaoLoteCdaDto. Then process loads each id handed over by the reader and deletes the row when
 * its total is below that minimum. It returns null for a deleted row, so Spring Batch filters it
 * out, and returns the entity for a kept row so the writer can renumber it.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class FiltroValorMinimoCdaBatchProcessor implements ItemProcessor<Long, LoteCdaItem> {

	private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";
	private static final String ID_LOTE = "idLote";
	private final LoteCdaItemRepository loteCdaItemRepository;
	private final ObjectMapper objectMapper;
	/**
	 * Set in beforeStep and read by process, so beforeStep must run first; step scope gives each
	 * step execution its own instance and value.
	 */
	private BigDecimal valorMinimoCertidao;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
		final GeracaoLoteCdaDTO geracaoLoteCdaDto = objectMapper.readValue(
			stepExecution.getJobParameters().getString(GERACAO_LOTE_CDA_DTO), GeracaoLoteCdaDTO.class);
		valorMinimoCertidao = geracaoLoteCdaDto.getValorMinimoCertidao();
		log.info("Filtrando CDA's por valor mínimo - IdLote: {}, JobExecutionId: {}, ValorMinimoCertidao: {}.",
			stepExecution.getJobParameters().getLong(ID_LOTE), stepExecution.getJobExecution().getId(), valorMinimoCertidao);
	}

	@Override
	public LoteCdaItem process(final Long id) throws Exception {
		final LoteCdaItem loteCdaItem = loteCdaItemRepository.findOne(id);
		log.info("Processando LoteCdaItem - LoteCdaItem.Id: {}.", loteCdaItem.getId());

		// The test is strictly below, so a total equal to the minimum stays: with minimum 100.00,
		// a total of 99.99 is removed and 100.00 is kept, and compareTo ignores scale.
		if (loteCdaItem.calculateValorTotal().compareTo(valorMinimoCertidao) < 0) {
			log.info("Removendo LoteCdaItem - LoteCdaItem.Id: {}.", loteCdaItem.getId());
			loteCdaItemRepository.deleteById(loteCdaItem.getId());
			// Sends the pending delete to the database now rather than leaving it queued until the
			// chunk commits.
			loteCdaItemRepository.flush();
			// A null result tells Spring Batch to drop the item from the chunk, so the writer
			// never sees it.
			return null;
		}

		return loteCdaItem;
	}

	/**
	 * Only logs the message and the failing id; it does not handle or swallow the exception.
	 */
	@OnProcessError
	public void onProcessError(final Long id, final Exception e) {
		log.error("CDA - Filtro Valor Mínimo de CDA - erro: {}\nLoteCdaItem.id: {})", e.getMessage(), id);
	}
}
