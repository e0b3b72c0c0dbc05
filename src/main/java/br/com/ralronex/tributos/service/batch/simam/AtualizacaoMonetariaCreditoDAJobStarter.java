/*
 * Starts the SIMAM atualização monetária crédito DA batch job for a date range, an entity and an
 * exercise. It first looks at running executions of the SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA job
 * type. It refuses the start when one matches the start date, end date, entity and exercise all
 * together. It then builds the parameters and launches, and launcher exceptions are not caught but
 * reach the caller through throws Exception.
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
public class AtualizacaoMonetariaCreditoDAJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    @Qualifier("atualizacaoMonetariaCreditoDABatchJob")
    private final Job atualizacaoMonetariaCreditoDABatchJob;

    public JobExecution startJob(
            final LocalDate dataInicial,
            final LocalDate dataFinal,
            final Long entidade,
            final Long exercicio) throws Exception {

        // All four arguments must be non-null, because equals is called on them. Each running
        // execution must carry dataInicial, dataFinal, entidade and exercicio, or requireNonNull
        // throws NullPointerException instead of skipping it. Example: a running job for the same
        // dates and exercise but another entity does not match.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo()).stream()
                .anyMatch(job ->
                        dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                        dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))) &&
                        entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
                        exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
                );

        // Boolean.TRUE.equals unboxes the anyMatch result, so only a true match raises the
        // validation error.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // These parameter names must match the ones read back in the duplicate check above.
        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // dataReferencia records the launch instant, so repeated requests with identical filters
        // still give distinct parameter sets.
        jobParametersBuilder.addDate("dataReferencia", new Date());
        jobParametersBuilder.addLong("exercicio", exercicio);

        // Exceptions from the launcher, such as an already running or already complete execution,
        // reach the caller unchanged.
        return jobLauncher.run(atualizacaoMonetariaCreditoDABatchJob, jobParametersBuilder.toJobParameters());
    }

}
