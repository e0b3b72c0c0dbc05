/*
 * Wraps each job run in user notifications. Before the job it sends a started notice naming the
 * date range and keeps the returned notification id in the job's execution context; after the job
 * it reads that id back and sends a completed or failed notice linked to it. Any other final
 * status, such as stopped, sends nothing after the job. Both hooks read the dataInicial and
 * dataFinal job parameters and throw NullPointerException if either is missing.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.simam.AtualizacaoDividaAtivaService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class AtualizacaoMonetariaCreditoDAJobListener extends JobExecutionListenerSupport {

	private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDAJobListener.class);
	private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";
	private static final String DATA_INICIAL = "dataInicial";
	private static final String DATA_FINAL = "dataFinal";
	private static final String JOB_TYPE = "jobType";
	private static final String ATUALIZACAO_CREDITO = JobType.SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo();
	private static final String ID_NOTIFICACAO = "idNotificacao";
	
	private final NotificacaoService notificacaoService;
	private final AtualizacaoDividaAtivaService atualizacaoDividaAtivaService;

	@Override
	public void beforeJob(JobExecution jobExecution) {
		super.beforeJob(jobExecution);

		LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
		LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

		final Optional<UUID> notificacaoId = notificacaoService.send(
				String.format("Foi iniciada a geração de dados de Atualização Monetária da Dívida Ativa - %s -> %s", 
						dataInicial.toString(), dataFinal.toString()),
				PREFIXO + "iniciado", jobExecution, Optional.empty(), NotificationStatus.STARTED);
		// The id is kept as a String, or as null when the send returned no id, so afterJob can
		// find it in the same execution context under idNotificacao.
		jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);
		
		LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
		LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
		// Turns the stored value, which may be null, back into an Optional id so the closing
		// notice can refer to the opening one.
		final Optional<UUID> notificacaoId = notificacaoService
				.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));
		
		// The two status checks are independent but exclusive, since one execution has a single
		// status; only the success message repeats the date range.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
					String.format("Os dados referentes a Atualização Monetária da Dívida Ativa no período %s -> %s foram gerados com sucesso.", 
							dataInicial.toString(),dataFinal.toString()), 
					PREFIXO + "finalizado com sucesso", jobExecution, notificacaoId, NotificationStatus.COMPLETED);
		}

		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
					"Não foi possível gerar os dados.",
					"Erro na geração de dados do SIM-AM - Atualização Monetária da Dívida Ativa", jobExecution, notificacaoId, NotificationStatus.FAILED);
		}
	}
}
