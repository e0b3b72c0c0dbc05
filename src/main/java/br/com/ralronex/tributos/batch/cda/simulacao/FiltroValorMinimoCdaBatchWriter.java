/*
 * Gives the items left in a batch a gapless sequence 1..n in read order and saves only the rows
 * whose number changes. The counter is kept in the step execution context after each chunk, so a
 * restarted step continues numbering where the last committed chunk ended. After the step, it
 * marks the step FAILED if the batch has no CDA left.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class FiltroValorMinimoCdaBatchWriter implements ItemWriter<LoteCdaItem> {

	private static final String ID_LOTE = "idLote";
	private final LoteCdaItemRepository loteCdaItemRepository;
	private final LoteCdaService loteCdaService;
	private final AtomicLong sequencia = new AtomicLong(0L);
	private StepExecution stepExecution;

	@BeforeStep
	public void beforeStep(final StepExecution stepExecution) {
		this.stepExecution = stepExecution;
		// Restores the counter from the execution context on restart; a fresh step starts from 0.
		sequencia.set(stepExecution.getExecutionContext().getLong("sequencia", 0L));
	}

	@Override
	public void write(final List<? extends LoteCdaItem> items) {
		// Renumera a sequência dos itens que permaneceram no lote
		items.forEach(item -> {
			// If items with sequences 1, 3, 4 remain after 2 was deleted, they get 1, 2, 3, and
			// only the last two are saved.
			final long proxima = sequencia.incrementAndGet();
			if (!item.getSequencia().equals(proxima)) {
				item.setSequencia(proxima);
				loteCdaItemRepository.save(item);
			}
		});

		// Spring Batch persists the context with each chunk commit, which is what lets a restart
		// resume from this value.
		stepExecution.getExecutionContext().putLong("sequencia", sequencia.get());
	}

	@AfterStep
	public void afterStep() {
		// Any exception from the emptiness check or the validation below marks the step FAILED
		// with the message as exit description instead of propagating.
		try {
			if (loteCdaService.isCdasEmpty(stepExecution.getJobParameters().getLong(ID_LOTE))) {
				throw new EloValidationException("Não foi encontrado nenhuma CDA com valor maior ou igual ao valor mínimo configurado.");
			}
		} catch (Exception e) {
			stepExecution.setStatus(BatchStatus.FAILED);
			stepExecution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), e.getMessage()));
			stepExecution.addFailureException(e);
		}
	}
}
