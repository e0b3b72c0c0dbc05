/*
 * Starts the negativação integration batch job for a lote and an integration type, passing a
 * thread count read from the current tenant. startJob first rejects the call when a running
 * execution already has both the same type and the same idLote. It then resolves the thread count,
 * builds the parameters and launches the job. The type travels as its enum constant name, which is
 * also the value the duplicate check compares.
 */
package br.com.ralronex.tributos.service.batch.lotenegativacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;

import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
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
public class IntegracaoNegativacaoJobStarter {

	private static final String ID_LOTE = "idLote";
	private static final String DATA = "data";
	private static final String TIPO_INTEGRACAO = "tipoIntegracao";
	private static final String THREADS = "threads";

	@Qualifier("integracaoNegativacaoBatchJob")
	private final Job integracaoNegativacaoBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public JobExecution startJob(Long idLote, TipoIntegracaoNegativacao tipoIntegracaoNegativacao) throws JobInstanceAlreadyCompleteException,
	JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
		
		this.validateJobWithSameIdLoteAndType(idLote,tipoIntegracaoNegativacao);

		// The thread count comes from the tenant attribute threads.calculo and defaults to 1 when
		// there is no tenant or no such attribute. For example, "4" becomes 4L, while a
		// non-numeric value throws NumberFormatException after the duplicate check and before the
		// launch.
		Long quantidadeTreads = Long
				.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant()).flatMap(tenant -> tenant.getAttribute("threads.calculo"))
						.orElse("1"));

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addLong(ID_LOTE, idLote);
		// The launch date keeps parameter sets unique, so the same lote and type can be run again
		// as a new job instance.
		jobParametersBuilder.addDate(DATA, new Date());
		jobParametersBuilder.addString(TIPO_INTEGRACAO, tipoIntegracaoNegativacao.name());
		jobParametersBuilder.addLong(THREADS, quantidadeTreads);

		return this.jobLauncher.run(integracaoNegativacaoBatchJob, jobParametersBuilder.toJobParameters());
	}

	private void validateJobWithSameIdLoteAndType(Long idLote, TipoIntegracaoNegativacao tipoIntegracaoNegativacao) {
		boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.INTEGRACAO_NEGATIVACAO.name()).stream()
				.anyMatch(jobExecution -> {
					String tipoOperacaoJob = jobExecution.getJobParameters().getString(TIPO_INTEGRACAO);
					Long idLoteJob = jobExecution.getJobParameters().getLong(ID_LOTE);
					// Both values must match, so the same lote running under another integration
					// type does not block this launch. StringUtils.equals treats a missing
					// tipoIntegracao parameter as no match.
					return StringUtils.equals(tipoOperacaoJob, tipoIntegracaoNegativacao.name()) && idLote.equals(idLoteJob);
				});
		if (hasJob) {
			throw new EloValidationException(String.format(
					" %s das negavativações do lote de negativação %d já está em processamento.",
					tipoIntegracaoNegativacao.getDescricao(), idLote));
		}
	}
}
