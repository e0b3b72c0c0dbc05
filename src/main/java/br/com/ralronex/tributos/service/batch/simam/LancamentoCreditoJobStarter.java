package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Starts the credit launch job for a date range, refusing while a run with the same dates is still
 * running.
 */
@Service
public class LancamentoCreditoJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job lancamentoCreditoBatchJob;

    public LancamentoCreditoJobStarter(
            final ObjectMapper objectMapper,
            final JobLauncher jobLauncher,
            final JobExplorer jobExplorer,
            @Qualifier("lancamentoCreditoBatchJob") Job lancamentoCreditoBatchJob
    ) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.lancamentoCreditoBatchJob = lancamentoCreditoBatchJob;
    }

    public JobExecution startJob(
            final Long entidade,
            final LocalDate dataInicial,
            final LocalDate dataFinal,
            final Long exercicio
    ) throws Exception {
        // The entidade, dataInicial and dataFinal are compared. A running job of the same entidade
        // for the same dates blocks this launch even when its exercicio differs.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_LANCAMENTO_CREDITO.getTipo())
                .stream()
                .anyMatch(
                        job -> Objects.equals(entidade, job.getJobParameters().getLong("entidade"))
                        && dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial"))))
                        && dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal"))))
                );

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe uma job com estes parâmetros.");
        }

        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();

        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        // Dates are stored through localDateToDate and read back with dateToLocalDate in the check
        // above. Both conversions must round-trip for the duplicate check to match.
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        // The current timestamp keeps every launch's parameters distinct, so a new job instance is
        // created each time.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return this.jobLauncher.run(this.lancamentoCreditoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
