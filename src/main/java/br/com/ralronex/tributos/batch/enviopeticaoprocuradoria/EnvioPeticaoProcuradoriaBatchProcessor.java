/*
 * Turns each petition id from the reader into a Documento through EnviarPeticaoService. It logs
 * progress using the StepExecution captured in beforeStep.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.service.documento.EnviarPeticaoService;
import br.com.ralronex.tributos.service.exception.EnvioArquivoProcuradoriaException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EnvioPeticaoProcuradoriaBatchProcessor implements ItemProcessor<Long, Documento> {

	private static final Logger LOGGER = LoggerFactory.getLogger(EnvioPeticaoProcuradoriaBatchProcessor.class);
	/**
	 * Set by beforeStep, which runs before any item is processed; process reads it for every log
	 * line.
	 */
	private StepExecution stepExecution;
	private EnviarPeticaoService enviarPeticaoService;

	public EnvioPeticaoProcuradoriaBatchProcessor(EnviarPeticaoService enviarPeticaoService) {
		this.enviarPeticaoService = enviarPeticaoService;
	}

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
	}

	@Override
	public Documento process(Long idPeticao) throws IOException {
		// ReadCount is the step's running total, so it shows how far the cursor has advanced
		// across all chunks so far.
		LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}", stepExecution.getJobExecution().getId(),
				stepExecution.getId(), stepExecution.getReadCount());
		LOGGER.info("Executando geração do arquivo agrupado de Petição e CDAs para envio a Procuradoria. Petição: {}",
				idPeticao);
		// Returning null makes Spring Batch filter the item, so it never reaches the writer. An
		// IOException is not caught here: it propagates and fails the chunk.
		try {
			return enviarPeticaoService.agruparArquivoPeticaoLoteCda(idPeticao);
		} catch (EnvioArquivoProcuradoriaException envioArquivoProcuradoriaException) {
			LOGGER.info("Petição {} já está marcado como enviado para Procuradoria!", idPeticao);
			return null;
		}
	}
}
