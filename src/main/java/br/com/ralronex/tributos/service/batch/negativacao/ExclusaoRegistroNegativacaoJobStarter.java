package br.com.ralronex.tributos.service.batch.negativacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;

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

/**
 * Starts the job that removes negativação records, keyed by today's date as the reference date; a
 * second launch for the same date is refused while the first is still running.
 */
@AllArgsConstructor
@Service
public class ExclusaoRegistroNegativacaoJobStarter {
    private static final String DATA = "data";
    private static final String DATA_REFERENCIA = "dataReferencia";
    private static final String THREADS = "threads";

    @Qualifier("exclusaoRegistroNegativacaoBatchJob")
    private final Job exclusaoRegistroNegativacaoBatchJob;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;

    public JobExecution startJob() throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {
        Date dataReferencencia = DateUtils.localDateToDate(LocalDate.now());

        // Only running executions of EXCLUSAO_AUTOMATICA_NEGATIVACAO are checked, so a finished or
        // failed run for today does not block a new one.
        validateJobWithSameDateReference(dataReferencencia);

        // Thread count comes from the tenant attribute "threads.calculo", defaulting to 1; a
        // non-numeric value throws NumberFormatException before anything is launched.
        Long quantidadeTreads = Long.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant()).flatMap(tenant -> tenant.getAttribute("threads.calculo")).orElse("1"));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // This launch timestamp makes each parameter set distinct, so relaunching on the same day
        // creates a new job instance instead of failing as already complete.
        jobParametersBuilder.addDate(DATA, new Date());
        jobParametersBuilder.addDate(DATA_REFERENCIA, dataReferencencia);
        jobParametersBuilder.addLong(THREADS, quantidadeTreads);

        return jobLauncher.run(exclusaoRegistroNegativacaoBatchJob, jobParametersBuilder.toJobParameters());
    }

    private void validateJobWithSameDateReference(Date dataReferencia) {
        boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO.name())
                .stream()
                .anyMatch(jobExecution -> {
                    Date dataReferencenciaJob = jobExecution.getJobParameters().getDate(DATA_REFERENCIA);
                    return dataReferencenciaJob.equals(dataReferencia);
                });

        if (hasJob) {
            throw new EloValidationException(
                    String.format(" Já está em processamento a rotina de excluir o registro das negativações para o dia %s", dataReferencia));
        }
    }

}
