/*
 * Cancels each petition document ID in a chunk through the petition service, applying the status
 * ID and note given as job parameters. beforeStep stores the step execution and those parameters
 * before the first write, and both write and afterWrite depend on them. Step scope means there is
 * one instance per step run.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento.peticao;

import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.DocumentoPeticaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class CancelamentoPeticaoEmLoteBatchWriter implements ItemWriter<Long> {

	private final DocumentoPeticaoService documentoPeticaoService;

	private StepExecution stepExecution;
	private Long idSituacaoDocumento;
	private String observacao;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
		// Read once per step run, so every chunk in that run uses the same status and note.
		this.idSituacaoDocumento = stepExecution.getJobParameters().getLong("idSituacaoDocumento");
		this.observacao = stepExecution.getJobParameters().getString("observacao");
	}

	@Override
	public void write(List<? extends Long> items) {
		// A single DTO with the status ID, note and current user is built per chunk and reused for
		// each ID. A chunk of 50 therefore makes 50 service calls that share it.
		SituacaoDocumento situacao = new SituacaoDocumento();
		situacao.setId(idSituacaoDocumento);

		SituacaoDocumentoDTO dto = new SituacaoDocumentoDTO();
		dto.setSituacao(situacao);
		dto.setObservacao(observacao);
		dto.setUsuario(SecurityUtils.getUserAise());

		items.forEach(idDocumento -> documentoPeticaoService.cancelarPeticao(idDocumento, dto));
	}

	@AfterWrite
	public void afterWrite(List<? extends Long> items) {
		// The step execution's write count plus this chunk's size gives the running total. With
		// 100 already counted and a chunk of 30, the log reads 130.
		log.info(
			"Cancelamento Petição em Lote - Registros processados até o momento: {}. Job Id {}.",
			stepExecution.getWriteCount() + items.size(),
			stepExecution.getJobExecution().getId()
		);
	}

}
