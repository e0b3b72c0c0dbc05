/*
 * Sends panel notifications when the job starts and ends. beforeJob sends a STARTED notice and
 * stores the returned id in the job execution context. afterJob reads that id back and sends a
 * COMPLETED or FAILED notice linked to it. Other end statuses send nothing.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EnvioProtestoRemessaJobListener extends JobExecutionListenerSupport {

	private static final String ID_NOTIFICACAO = "idNotificacao";

	private final NotificacaoService notificacaoService;

	@Override
	public void beforeJob(@Nullable JobExecution jobExecution) {

		// A null execution is ignored, and no notification is sent.
		if (Objects.isNull(jobExecution)) {
			return;
		}

		super.beforeJob(jobExecution);

		// The date uses the day/month/year pattern and the server's current date.
		final String dataInicio = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

		final Optional<UUID> notificacaoId = notificacaoService.send(
			"Protesto - Iniciado Envio de Remessa para o CRA",
			String.format("Iniciado o processo para o envio da remessa de protestos para o CRA - %s", dataInicio),
			jobExecution,
			Optional.empty(),
	        NotificationStatus.STARTED
	    );
	    // The id is stored as text, and an empty Optional is stored as null, which afterJob treats
	    // as no id.
	    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(@Nullable JobExecution jobExecution) {

		if (Objects.isNull(jobExecution)) {
			return;
		}

		super.afterJob(jobExecution);

		final String dataFim = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

		// A missing key gives an empty Optional, so the closing notice is sent without being
		// linked to a start notice.
		final Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
			.map(UUID::fromString);

		// Only COMPLETED and FAILED notify, so a STOPPED or ABANDONED execution ends silently.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
				"Protesto - Sucesso ao Enviar de Remessa para o CRA",
				String.format("Finalizado com sucesso o envio da remessa de protestos para o CRA - %s", dataFim),
				jobExecution,
				notificacaoId,
				NotificationStatus.COMPLETED
			);
		}

		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
				"Protesto - Erro ao Enviar de Remessa para o CRA",
				String.format("Ocorreu algum erro no envio da remessa de protestos para o CRA - %s", dataFim),
				jobExecution,
				notificacaoId,
	            NotificationStatus.FAILED
	        );
	    }
    }

}
