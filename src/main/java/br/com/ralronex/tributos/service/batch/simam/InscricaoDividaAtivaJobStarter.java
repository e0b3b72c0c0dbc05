/*
 * Launches the batch job qualified as inscricaoDividaAtivaBatchJob for one entidade and date
 * range. startJob checks the running executions of this job type for the same filter and refuses a
 * duplicate with a validation error. It then turns the dates into java.util.Date parameters, runs
 * the injected job through the launcher and returns its JobExecution.
 */
package br.com.ralronex.tributos.service.batch.simam;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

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
public class InscricaoDividaAtivaJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job inscricaoDividaAtivaJob;

    public InscricaoDividaAtivaJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("inscricaoDividaAtivaBatchJob") Job inscricaoDividaAtivaJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.inscricaoDividaAtivaJob = inscricaoDividaAtivaJob;
    }

    public JobExecution startJob(Long entidade, LocalDate dataInicial, LocalDate dataFinal) throws Exception {
        // The entidade and the two dates are compared, so only a running job for the same entidade
        // and period blocks this one. A running execution missing either date makes requireNonNull
        // throw NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA.getTipo()).stream()
                .anyMatch(job -> Objects.equals(entidade, job.getJobParameters().getLong("entidade")) &&
                        dataInicial.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                        dataFinal.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))));
        // The refusal happens before any parameter is built, so a duplicate request starts no
        // execution.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // localDateToDate produces the Date form that the duplicate check later reads back with
        // getDate and dateToLocalDate.
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // Adding the current instant makes each launch's parameters differ, so the same entidade
        // and period can be launched again as a new job instance after an earlier one ends.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return jobLauncher.run(inscricaoDividaAtivaJob, jobParametersBuilder.toJobParameters());
    }

}
