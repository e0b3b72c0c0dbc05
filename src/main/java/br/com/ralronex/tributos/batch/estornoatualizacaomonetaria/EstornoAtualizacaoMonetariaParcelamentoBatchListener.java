/*
 * Sends user notifications around the reversal job and, on success, marks the reversal as done.
 * beforeJob sends a STARTED notification and keeps its UUID as a string in the job execution
 * context. afterJob reads that value back and passes it, wrapped in an Optional, to the follow-up
 * notification. A notification is sent only for COMPLETED or FAILED status, so other end statuses
 * such as STOPPED send nothing.
 */
package br.com.ralronex.tributos.batch.estornoatualizacaomonetaria;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaParcelamentoBatchListener extends JobExecutionListenerSupport {

	private final NotificacaoService notificacaoService;
	private final AtualizacaoMonetariaService atualizacaoMonetariaService;

	/**
	 * This context key carries the notification UUID from beforeJob to afterJob. Both methods must
	 * use the same key.
	 */
	private static final String ID_NOTIFICACAO = "idNotificacao";

	@Override
	public void beforeJob(JobExecution jobExecution) {
		super.beforeJob(jobExecution);

		Long idEstornoAtualizacaoMonetaria = jobExecution.getJobParameters().getLong("idEstornoAtualizacaoMonetaria");

		Optional<UUID> notificacaoId = notificacaoService.send("Estorno de Atualização monetária de parcelamento iniciada.",
				String.format("O estorno da atualização monetária com código %d foi iniciada.",
						idEstornoAtualizacaoMonetaria),
				jobExecution, Optional.empty(), NotificationStatus.STARTED);

		// It is stored as a String rather than a UUID. When send returns empty, null is stored,
		// and afterJob handles that case.
		jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);

		Long idEstornoAtualizacaoMonetaria = jobExecution.getJobParameters().getLong("idEstornoAtualizacaoMonetaria");
		// A missing or null entry falls back to null, so the follow-up notification is sent with
		// Optional.empty() instead of failing on UUID.fromString.
		String idNotificacao = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null);
		UUID notificacaoId = idNotificacao != null ? UUID.fromString(idNotificacao) : null;

		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			notificacaoService.send("O estorno da atualização monetária de parcelamento finalizada.",
					String.format("O estorno da atualização monetária com código %d foi finalizada com sucesso.",
							idEstornoAtualizacaoMonetaria),
					jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);

			// This runs only when the status is COMPLETED, and only after the completion
			// notification call returns.
			atualizacaoMonetariaService.marcarComoEstornado(idEstornoAtualizacaoMonetaria);
		}

		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send("Atualização monetária de parcelamento falhou.",
					String.format("A atualização monetária com código %d foi finalizada com erro",
							idEstornoAtualizacaoMonetaria),
					jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
		}
	}
}
