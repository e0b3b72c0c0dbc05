/*
 * Starts the SIMAM arrecadação crédito batch job for a date range, an entity and an exercise.
 * Before launching, it refuses when a running execution of the SIMAM_ARRECADACAO_CREDITO job type
 * has the same start date, end date and entity. exercicio is passed to the job but is not part of
 * that check, so two requests that differ only in exercise still collide. Launcher exceptions are
 * not caught and reach the caller through throws Exception.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ArrecadacaoCreditoJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;

    @Qualifier("arrecadacaoCreditoBatchJob")
    private final Job arrecadacaoCreditoBatchJob;

    public JobExecution startJob(
            final LocalDate dataInicial,
            final LocalDate dataFinal,
            final Long entidade,
            final Long exercicio) throws Exception {

        // dataInicial, dataFinal and entidade must be non-null, because equals is called on them.
        // Each running execution must carry all three parameters, or requireNonNull throws
        // NullPointerException instead of skipping it. Example: a running job with the same dates
        // and entity but another exercicio still matches.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ARRECADACAO_CREDITO.getTipo()).stream()
            .anyMatch(job ->
                dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))) &&
                entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade")))
            );

        // Boolean.TRUE.equals works on the boxed anyMatch result, so only a true match throws.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // The parameter names here must match the ones read back in the duplicate check above.
        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // dataReferencia records the launch instant, so repeated requests with identical filters
        // still give distinct parameter sets.
        jobParametersBuilder.addDate("dataReferencia", new Date());
        jobParametersBuilder.addLong("exercicio", exercicio);

        return jobLauncher.run(arrecadacaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
