/*
 * Starts the negativação lote simulation batch job for a lote, passing the principal entity from
 * ContextService and the generation request serialized as JSON. startJob rejects the call when a
 * running execution of the same job has the same idLote, then builds the parameters and launches
 * through the JobLauncher. The DTO travels only as a JSON string parameter, so the job receives
 * the request as that text.
 */
package br.com.ralronex.tributos.service.batch.lotenegativacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.lotenegativacao.GeracaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.service.ContextService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SimulacaoLoteNegativacaoJobStarter {

	private static final String ID_LOTE = "idLote";
	private static final String ENTIDADE = "entidade";
	private static final String GERACAO_LOTE_NEGATIVACAO_DTO = "geracaoLoteNegativacaoDto";
	private static final String DATA = "data";

	@Qualifier("simulacaoLoteNegativacaoBatchJob")
	private final Job simulacaoLoteNegativacaoBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	private final ContextService contextService;
	/**
	 * Serializes the GeracaoLoteNegativacaoDTO into the string stored under
	 * geracaoLoteNegativacaoDto.
	 */
	private final ObjectMapper objectMapper;

	public JobExecution startJob(Long idLote, GeracaoLoteNegativacaoDTO geracaoLoteNegativacaoDTO)
			throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
			JobParametersInvalidException, JobRestartException, JsonProcessingException {

		this.validateJobWithSameIdLote(idLote);

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addLong(ID_LOTE, idLote);
		// The entity is read from the caller's context at launch and fixed in the parameters of
		// this execution.
		jobParametersBuilder.addLong(ENTIDADE, this.contextService.getEntidadePrincipal());
		// Serialization happens after the duplicate check; a JsonProcessingException from Jackson
		// propagates out of startJob and no job is launched.
		jobParametersBuilder.addString(GERACAO_LOTE_NEGATIVACAO_DTO,
				this.objectMapper.writeValueAsString(geracaoLoteNegativacaoDTO));
		// The launch date makes each parameter set unique, so identical requests for the same lote
		// start new job instances.
		jobParametersBuilder.addDate(DATA, new Date());

		return this.jobLauncher.run(simulacaoLoteNegativacaoBatchJob, jobParametersBuilder.toJobParameters());
	}

	private void validateJobWithSameIdLote(Long idLote) {
		// Only idLote is compared, so a running simulation of the lote blocks a new one even when
		// the entity or the serialized request differs.
		boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.SIMULACAO_LOTE_NEGATIVACAO.getTipo()).stream()
				.anyMatch(jobExecution -> idLote.equals(jobExecution.getJobParameters().getLong(ID_LOTE)));
		if (hasJob) {
			throw new EloValidationException(
					String.format("A simulação do lote de negativação %d já está em processamento.", idLote));
		}
	}
}
