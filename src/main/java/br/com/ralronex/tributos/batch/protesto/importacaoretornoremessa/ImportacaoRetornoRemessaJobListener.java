/*
 * Sends panel notifications for the job that imports a protest remittance's return file. beforeJob
 * sends a STARTED notification and keeps the returned UUID in the job execution context under
 * "idNotificacao". afterJob sends COMPLETED or FAILED, and notificar reads that UUID back and
 * hands it to the service with the final notification. Every message fills the "idProtestoRemessa"
 * job parameter into a template chosen by status. A null execution is ignored by both hooks.
 */
package br.com.ralronex.tributos.batch.protesto.importacaoretornoremessa;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class ImportacaoRetornoRemessaJobListener extends JobExecutionListenerSupport {

	private static final String ID_NOTIFICACAO = "idNotificacao";

	private final NotificacaoService notificacaoService;

	/**
	 * Each template has one %s for the remittance id. Only the three statuses the hooks below pass
	 * have a template.
	 */
	private static final Map<NotificationStatus, String> notificationMessage = Map.of(
			STARTED, "Iniciando processamento de importação do arquivo de retorno do protesto remessa %s",
			COMPLETED, "Finalizado processamento de importação do arquivo de retorno do protesto remessa %s",
			FAILED, "Erro no processamento de importação do arquivo de retorno do protesto remessa %s"
	);

	@Override
	public void beforeJob(@Nullable JobExecution jobExecution) {
		if (Objects.isNull(jobExecution)) {
			return;
		}
		super.beforeJob(jobExecution);

		Long idProtestoRemessa = jobExecution.getJobParameters().getLong("idProtestoRemessa");

		Optional<UUID> uuid = this.notificarInicio(idProtestoRemessa, jobExecution);

		// The UUID object itself is stored. notificar reads it back through String.valueOf before
		// UUID.fromString, so a value stored as a string would also parse.
		uuid.ifPresent(id -> {
			ExecutionContext executionContext = jobExecution.getExecutionContext();
			executionContext.put(ID_NOTIFICACAO, id);
		});

	}

	@Override
	public void afterJob(@Nullable JobExecution jobExecution) {
		if (Objects.isNull(jobExecution)) {
			return;
		}
		super.afterJob(jobExecution);

		Long idProtestoRemessa = jobExecution.getJobParameters().getLong("idProtestoRemessa");

		// Any status other than COMPLETED, such as STOPPED or FAILED, produces the FAILED
		// notification.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			this.notificarFinalSucesso(idProtestoRemessa, jobExecution);
		} else {
			this.notificarFinalErro(idProtestoRemessa, jobExecution);
		}
	}

	private Optional<UUID> notificarInicio(Long idProtestoRemessa, JobExecution jobExecution) {
		return this.notificar(idProtestoRemessa, jobExecution, STARTED);
	}

	private void notificarFinalSucesso(Long idProtestoRemessa, JobExecution jobExecution) {
		this.notificar(idProtestoRemessa, jobExecution, COMPLETED);
	}

	private void notificarFinalErro(Long idProtestoRemessa, JobExecution jobExecution) {
		this.notificar(idProtestoRemessa, jobExecution, FAILED);
	}

	/**
	 * Formats the message and attaches the start notification's id when the context holds one. The
	 * fixed title then goes to the service. Only notificarInicio uses the returned id.
	 */
	private Optional<UUID> notificar(Long idProtestoRemessa, JobExecution jobExecution, NotificationStatus status) {
		String message = String.format(
				notificationMessage.get(status),
				idProtestoRemessa
		);
		// Reuses the notification created at job start, when there is one
		Optional<UUID> notificacaoId = Optional
				.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
				.map(id -> UUID.fromString(String.valueOf(id)));
		// During beforeJob the context has no id yet, so the STARTED call always passes an empty
		// Optional.
		return this.notificacaoService.send(
				"Importação do arquivo do protesto remessa",
				message,
				jobExecution,
				notificacaoId,
				status
		);
	}

}
