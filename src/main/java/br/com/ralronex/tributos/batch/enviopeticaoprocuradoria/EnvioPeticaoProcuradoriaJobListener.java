/*
 * Before the job, links the EnvioLotePeticao record to this job execution and sends a STARTED
 * notification, storing its id in the job's execution context. After the job, it reads that id
 * back and sends a COMPLETED or FAILED notification tied to it. On completion it also calls the
 * Feign client's sendNotifications when that bean exists. Any other final status sends nothing.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.procuradoria.client.feign.EnviaPeticaoProcuradoriaFeignClient;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.documento.EnvioLotePeticaoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AllArgsConstructor
@Transactional
public class EnvioPeticaoProcuradoriaJobListener extends JobExecutionListenerSupport {

	private static final String ID = "idLote";
	private static final String ID_ENVIO_LOTE_PETICAO = "idEnvioLotePeticao";
	private static final String JOB_TYPE = "jobType";
	private static final String NOTIFICACAO_ID = "notificacaoId";
	private static final String ENVIA_LOTE_PETICAO_PROCURADORIA = JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo();

	private final NotificacaoService notificacaoService;
    /**
     * Wrapped in Optional so the listener still builds when no such client bean exists; the
     * completion path then skips the remote call.
     */
    private final Optional<EnviaPeticaoProcuradoriaFeignClient> enviaPeticaoProcuradoriaFeignClient;
	private final EnvioLotePeticaoRepository envioPeticaoRepository;
	
	@Override
	public void beforeJob(JobExecution jobExecution) {
		super.beforeJob(jobExecution);
		Long idLote = jobExecution.getJobParameters().getLong(ID);
		Long idEnvioLotePeticao = jobExecution.getJobParameters().getLong(ID_ENVIO_LOTE_PETICAO);

		// An exception thrown here ends the job as failed before the step runs. afterJob still
		// runs and, finding no stored id, sends its FAILED notification without a linked id.
		Optional<EnvioLotePeticao> envioLotePeticao = envioPeticaoRepository.findById(idEnvioLotePeticao);
		if (!envioLotePeticao.isPresent()) {
			throw new EloValidationException(
					String.format("Não foi possível encontrar nenhum Lote Envio Petição com id: %d.",
							idEnvioLotePeticao));
		}
		EnvioLotePeticao lotePeticao = envioLotePeticao.get();
		lotePeticao.setIdJob(BatchJobExecution.of(jobExecution));
		// Flushing writes the job link at once, before the step begins, rather than when the
		// transaction ends.
		envioPeticaoRepository.saveAndFlush(lotePeticao);

		Optional<UUID> notificacaoId = notificacaoService.send(
				String.format("Iniciada a geração do arquivo agrupado com a Petição e a CDAs do Lote %d.", idLote),
				String.format("Foi iniciada a geração do arquivo agrupado com a Petição e a CDAs do Lote %d.", idLote),
				jobExecution, Optional.empty(), NotificationStatus.STARTED);
		// Stored as a String, or null when send returned empty, so the persisted execution context
		// holds a plain value; afterJob parses it back.
		jobExecution.getExecutionContext().put(NOTIFICACAO_ID, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);
		// Uses the notification id stored by beforeJob under NOTIFICACAO_ID, when there is one.
		Object storedNotificacaoId = jobExecution.getExecutionContext().get(NOTIFICACAO_ID);
		// A null here becomes Optional.empty below, so the final notification is sent unlinked.
		UUID notificacaoId = storedNotificacaoId == null ? null : UUID
				.fromString(storedNotificacaoId.toString());
		Long idLote = jobExecution.getJobParameters().getLong(ID);
		// Only COMPLETED and FAILED are handled; for example, a STOPPED job sends no final
		// notification.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // The remote call comes first. If it throws, the local completion notification below
            // is not sent.
            enviaPeticaoProcuradoriaFeignClient.ifPresent(EnviaPeticaoProcuradoriaFeignClient::sendNotifications);
			notificacaoService.send(
					String.format("Arquivo agrupado da Petições do Lote %d disponibilizado para a Procuradoria.", idLote),
					String.format("Geração do arquivo agrupado para envio para Procuradoria finalizada com sucesso.", idLote),
					jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);
		}
		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
					String.format("Erro na geração do arquivo agrupado para envio para Procuradoria do Lote %d.", idLote),
					String.format("Não foi possível gerar o arquivo do Lote %d para a Procuradoria.", idLote),
					jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
		}
	}
}
