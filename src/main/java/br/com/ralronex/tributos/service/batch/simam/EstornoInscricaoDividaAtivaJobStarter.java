/*
 * Launches the batch job qualified as estornoInscricaoDividaAtivaBatchJob for one entidade and
 * date range. startJob first scans the running executions of this job type and refuses a launch
 * with the same entidade and period. It then builds the job parameters and hands them, with the
 * injected job, to the launcher, returning the resulting JobExecution. No state is kept between
 * calls beyond the injected collaborators.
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
public class EstornoInscricaoDividaAtivaJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job estornoInscricaoDividaAtivaJob;

    public EstornoInscricaoDividaAtivaJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("estornoInscricaoDividaAtivaBatchJob") Job estornoInscricaoDividaAtivaJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.estornoInscricaoDividaAtivaJob = estornoInscricaoDividaAtivaJob;
    }

    public JobExecution startJob(Long entidade, LocalDate dataInicial, LocalDate dataFinal) throws Exception {
        // The entidade, dataInicial and dataFinal are matched, so only a running job for the same
        // entidade and period blocks this launch. A running execution lacking either date makes
        // requireNonNull throw NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA.getTipo()).stream()
                .anyMatch(job -> Objects.equals(entidade, job.getJobParameters().getLong("entidade")) &&
                        dataInicial.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                        dataFinal.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))));
        // Boolean.TRUE.equals reads the anyMatch result, and the launch is refused with a
        // validation error before any parameter is built, so a duplicate request starts no
        // execution.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // dataReferencia is the current instant, so two launches with the same entidade and period
        // still carry different identifying parameters. Spring Batch then treats each as a new job
        // instance instead of rejecting a rerun of a completed one.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        // The dates travel as java.util.Date via localDateToDate, the same form the duplicate
        // check reads back with getDate and dateToLocalDate.
        return jobLauncher.run(estornoInscricaoDividaAtivaJob, jobParametersBuilder.toJobParameters());
    }

}
