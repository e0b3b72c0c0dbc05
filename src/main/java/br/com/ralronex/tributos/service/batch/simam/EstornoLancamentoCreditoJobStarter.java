/*
 * Launches the batch job qualified as estornoLancamentoCreditoBatchJob for one entidade and date
 * range. startJob rejects the request when a running execution of the same job type has the same
 * entidade and period. It then loads the Entidade so that its id and TCE identification can go
 * into the job parameters. Finally it runs the injected job through the launcher and returns the
 * JobExecution.
 */
package br.com.ralronex.tributos.service.batch.simam;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.EntidadeRepository;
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

@Service
public class EstornoLancamentoCreditoJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job estornoLancamentoCreditoJob;
    private final EntidadeRepository entidadeRepository;

    public EstornoLancamentoCreditoJobStarter(ObjectMapper objectMapper, JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("estornoLancamentoCreditoBatchJob") Job estornoLancamentoCreditoBatchJob, EntidadeRepository entidadeRepository) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.estornoLancamentoCreditoJob = estornoLancamentoCreditoBatchJob;
        this.entidadeRepository = entidadeRepository;
    }

    public JobExecution startJob(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) throws Exception {
        // The duplicate check compares the entidade and the period. A running execution missing
        // either date parameter makes requireNonNull throw NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_ESTORNO_LANCAMENTO_CREDITO.getTipo()).stream()
                .anyMatch(job -> Objects.equals(idEntidade, job.getJobParameters().getLong("entidade")) &&
                        dataInicial.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                        dataFinal.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))));
        // A duplicate is refused before the entidade lookup, so the check runs with the raw
        // idEntidade even when no such entidade exists.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // A missing entidade stops the launch with a validation error naming the id; for
        // idEntidade 42 the message ends in "com id 42". Nothing is launched in that case.
        Entidade entidade = entidadeRepository.findById(idEntidade).orElseThrow(() -> new EloValidationException(String
                .format("Não foi possível localizar a entidade com id %d", idEntidade)));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The id comes from the loaded record, so it equals idEntidade only once the lookup above
        // has succeeded.
        jobParametersBuilder.addLong("entidade", entidade.getId());
        // idPessoa carries the entidade's identificacaoTce as a string parameter, read from the
        // stored record rather than supplied by the caller.
        jobParametersBuilder.addString("idPessoa", entidade.getIdentificacaoTce());
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        // The current instant in dataReferencia makes every launch's parameter set distinct, so a
        // repeated filter starts a new job instance.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return jobLauncher.run(estornoLancamentoCreditoJob, jobParametersBuilder.toJobParameters());
    }

}
