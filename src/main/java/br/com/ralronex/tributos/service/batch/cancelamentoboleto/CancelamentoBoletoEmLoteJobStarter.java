/*
 * Launches the batch job that cancels bank slips in bulk for one cancellation record, and reports
 * whether such a run is active. Both start and relaunch build parameters from the current time and
 * the cancellation id, so each call creates a new job instance instead of restarting an earlier
 * one. Only the start path adds the optional lot identifier. Relaunch first counts the items in
 * the reprocess situations and refuses when there are none. The running checks query the job
 * explorer by the job type name and match executions on the idCancelamento or identificadorLote
 * parameter. Nothing in this class calls them before a launch.
 */
package br.com.ralronex.tributos.service.batch.cancelamentoboleto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.repository.CancelamentoBoletoItemRepository;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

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

@Slf4j
@Service
public class CancelamentoBoletoEmLoteJobStarter {

    private final JobLauncher jobLauncher;
    private final Job job;
    private final JobExplorer jobExplorer;
    private final CancelamentoBoletoItemRepository itemRepository;

    public CancelamentoBoletoEmLoteJobStarter(JobLauncher jobLauncher,
                                              @Qualifier("cancelamentoBoletoEmLoteBatchJob") Job job,
                                              JobExplorer jobExplorer,
                                              CancelamentoBoletoItemRepository itemRepository) {
        this.jobLauncher = jobLauncher;
        this.job = job;
        this.jobExplorer = jobExplorer;
        this.itemRepository = itemRepository;
    }

    /**
     * Overload without a lot identifier. The launched run carries no identificadorLote parameter,
     * so isJobRunningForLote can never match it.
     */
    public JobExecution startJob(Long idCancelamento, long totalItems)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
                   JobParametersInvalidException, JobRestartException {
        return startJob(idCancelamento, totalItems, null);
    }

    /**
     * totalItems only reaches the log line and is not stored as a job parameter. Checked launch
     * exceptions from the job launcher propagate unchanged to the caller.
     */
    public JobExecution startJob(Long idCancelamento, long totalItems, String identificadorLote)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
                   JobParametersInvalidException, JobRestartException {
        // The millisecond timestamp makes the identifying parameters differ per call. For example,
        // two starts for id 7 a second apart differ only in timestamp, so Spring Batch treats them
        // as separate instances.
        var builder = new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addLong("idCancelamento", idCancelamento);

        // A null identifier leaves the parameter out entirely rather than storing an empty value.
        if (identificadorLote != null) {
            builder.addString("identificadorLote", identificadorLote);
        }

        log.info("Iniciando job de cancelamento de boletos em lote para id={}, total de itens={}", idCancelamento, totalItems);
        return jobLauncher.run(job, builder.toJobParameters());
    }

    public JobExecution relaunchJob(Long idCancelamento)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
                   JobRestartException, JobInstanceAlreadyCompleteException {
        // Only items whose situation is in the reprocess set are counted; items in any other
        // situation are ignored.
        long totalItems = itemRepository.countByCancelamentoIdAndSituacaoIn(
                idCancelamento, SituacaoCancelamentoBoletoItem.getSituacoesParaReprocessar());

        // Zero means nothing is left to redo, so a validation error is raised before any execution
        // is created.
        if (totalItems == 0) {
            throw new EloValidationException(
                    "Não existem boletos pendentes/com erro para reprocessar no cancelamento " + idCancelamento + ".");
        }

        // Unlike startJob, no identificadorLote is passed, so isJobRunningForLote cannot find a
        // relaunched run.
        var jobParameters = new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addLong("idCancelamento", idCancelamento)
                .toJobParameters();

        log.info("Relançando job de cancelamento de boletos em lote para id={}, boletos a processar={}", idCancelamento, totalItems);
        return jobLauncher.run(job, jobParameters);
    }

    public boolean isJobRunning(Long idCancelamento) {
        return findExecutionIdAtiva(idCancelamento).isPresent();
    }

    /**
     * Returns the id of the first running execution of this job type whose idCancelamento
     * parameter equals the argument, or empty when none matches. The argument must not be null
     * because equals is called on it. Executions without the parameter give null from getLong and
     * never match.
     */
    public Optional<Long> findExecutionIdAtiva(Long idCancelamento) {
        return jobExplorer.findRunningJobExecutions(JobType.CANCELAMENTO_BOLETO_EM_LOTE.getTipo())
                .stream()
                .filter(execution -> idCancelamento.equals(execution.getJobParameters().getLong("idCancelamento")))
                .map(jobExecution -> jobExecution.getId())
                .findFirst();
    }

    /**
     * A null identifier returns false without querying. Otherwise Objects.equals compares it with
     * the stored string, and executions that lack the parameter compare as different.
     */
    public boolean isJobRunningForLote(String identificadorLote) {
        if (identificadorLote == null) {
            return false;
        }

        return jobExplorer.findRunningJobExecutions(JobType.CANCELAMENTO_BOLETO_EM_LOTE.getTipo())
                .stream()
                .anyMatch(execution -> Objects.equals(identificadorLote,
                        execution.getJobParameters().getString("identificadorLote")));
    }
}
