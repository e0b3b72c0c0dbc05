/*
 * Wraps the job with bookkeeping and notifications. beforeJob loads the comunicado named by the
 * job parameters, links it to this job execution and sends a started notification. The id of that
 * notification is kept in the job execution context under the key idCalculo. afterJob reads it
 * back so the closing notification refers to the same one.
 */
package br.com.ralronex.tributos.batch.comunicado.simulacaocalculo;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ComunicadoSimulacaoCalculoJobListener extends JobExecutionListenerSupport {

	private static final String ID_CALCULO = "idCalculo";
	
	private final NotificacaoService notificacaoService;
	private final ComunicadoRepository comunicadoRepository;

	@Override
	public void beforeJob(JobExecution jobExecution) {
		super.beforeJob(jobExecution);

        ComunicadoId comunicadoId = new ComunicadoId();
		// Every later step needs the parameters, so a missing set fails at once with
		// NullPointerException.
		JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
		comunicadoId.setEntidade(jobParameters.getLong("entidade"));
		comunicadoId.setExercicio(jobParameters.getLong("exercicioComunicado"));
		comunicadoId.setIdComunicado(jobParameters.getLong("idComunicado"));
		
		// The result is used without a check, so the comunicado must already exist when the job is
		// launched.
		Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
		// Saving the link records which job execution filled this comunicado.
		comunicado.setBatchJobExecutionComunicado(BatchJobExecution.of(jobExecution));
		comunicadoRepository.save(comunicado);
		
		// Passing Optional.empty() as the id makes this a new notification. The message shows the
		// comunicado as id/exercicio.
		Optional<UUID> notificacaoId = notificacaoService.send("Comunicado Simulação de Cálculo - iniciada", String.format("Foi iniciada a rotina de comunicado de simulação de cálculo %d/%d", comunicadoId.getIdComunicado(), comunicadoId.getExercicio()), jobExecution, Optional.empty(), NotificationStatus.STARTED);
		
		// The UUID is stored as text, or null if send returned no id. The context belongs to the
		// job execution, so afterJob sees the same value.
		jobExecution.getExecutionContext().put(ID_CALCULO, notificacaoId.map(UUID::toString).orElse(null));
	}
	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);

		// These parameters only fill the closing messages, in the same id/exercicio form as the
		// opening message.
		final Long idComunicado = jobExecution.getJobParameters().getLong("idComunicado");
		final Long exercicioComunicado = jobExecution.getJobParameters().getLong("exercicioComunicado");

		// Without a stored id the closing notification goes out as a new one. Only COMPLETED and FAILED send it, so
		// other statuses such as STOPPED leave it as started.
		Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_CALCULO, null)).map(UUID::fromString);
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			notificacaoService.send("Comunicado Simulação de Cálculo - finalizado com sucesso",
					String.format("Os dados referentes ao Comunicado a partir da Simulação de Cálculo foram gerados com sucesso. %d/%d", idComunicado, exercicioComunicado),
					jobExecution, notificacaoId, NotificationStatus.COMPLETED);
		}
		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send("Comunicado Simulação de Cálculo - finalizado com erro",
					String.format("Ocorreu um erro ao gerar os dados referentes ao Comunicado a partir da Simulação de Cálculo. %d/%d", idComunicado, exercicioComunicado),
					jobExecution, notificacaoId, NotificationStatus.FAILED);
		}
	}
}
