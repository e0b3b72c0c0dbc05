/*
 * Sends notices around the CDA cancellation job and marks the lot cancelled when the job
 * completes. beforeJob sends a started notice and keeps the returned notice ID in the job's
 * execution context. afterJob reads that ID back and passes it along with the completed or failed
 * notice. Whether the idLote job parameter is set decides the message wording and whether a lot
 * record is updated.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CancelamentoCdaEmLoteJobListener extends JobExecutionListenerSupport {

	/**
	 * Key under which the started notice's ID is kept, as text, between beforeJob and afterJob.
	 */
	private static final String ID_NOTIFICACAO = "idNotificacao";

	private final NotificacaoService notificacaoService;
	private final LoteCdaRepository loteCdaRepository;

	@Override
	public void beforeJob(@NotNull JobExecution jobExecution) {
		super.beforeJob(jobExecution);

		Long idLote = jobExecution.getJobParameters().getLong("idLote");
		String descricao = Objects.nonNull(idLote)
			? String.format("Foi iniciada rotina de Cancelamento em Lote de CDA para o lote %d", idLote)
			: "Foi iniciada rotina de Cancelamento de CDAs selecionadas";

		Optional<UUID> notificacaoId = notificacaoService.send(
			"Cancelamento de CDA em Lote - iniciado",
			descricao,
			jobExecution,
			Optional.empty(),
			NotificationStatus.STARTED
		);

		// Stored as a string, or as null when send returned no ID. afterJob turns a null back into
		// an empty Optional.
		jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(@NotNull JobExecution jobExecution) {
		super.afterJob(jobExecution);

		Long idLote = jobExecution.getJobParameters().getLong("idLote");
		String notificacaoIdStr = (String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO);
		// The value is only ever written by UUID.toString in beforeJob, so fromString turns it
		// back into the same UUID.
		Optional<UUID> notificacaoId = Optional.ofNullable(notificacaoIdStr).map(UUID::fromString);

		// The lot is set to CANCELADO only when the whole job completed; a failed run leaves it as
		// it was. Statuses other than COMPLETED and FAILED, such as STOPPED, send no closing
		// notice.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			if (Objects.nonNull(idLote)) {
				LoteCda loteCda = loteCdaRepository.findOne(idLote);
				loteCda.setSituacao(SituacaoLoteCda.CANCELADO);
				loteCdaRepository.save(loteCda);
			}
			String descricao = Objects.nonNull(idLote)
				? String.format("Foi finalizada rotina de Cancelamento em Lote de CDA para o lote %d", idLote)
				: "Foi finalizada rotina de Cancelamento de CDAs selecionadas";
			notificacaoService.send(
				"Cancelamento de CDA em Lote - finalizado",
				descricao,
				jobExecution,
				notificacaoId,
				NotificationStatus.COMPLETED
			);
		}

		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
				"Cancelamento de CDA em Lote - falha",
				"Falha na rotina de Cancelamento de CDA em Lote",
				jobExecution,
				notificacaoId,
				NotificationStatus.FAILED
			);
		}
	}

}
