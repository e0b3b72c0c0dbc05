/*
 * Launches the Super Simples processing batch job for one sweep of a request. startJob passes the
 * request id, the sweep sequence, the operation type and the launch time as job parameters and
 * returns the JobExecution from the launcher.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ProcessamentoSuperSimplesJobStarter {

    private JobLauncher jobLauncher;
    private Job processamentoSuperSimplesJob;

    /**
     * The injected Job is chosen by the processamentoSuperSimplesBatchJob qualifier, not by the
     * parameter name.
     */
    public ProcessamentoSuperSimplesJobStarter(JobLauncher jobLauncher,
                                            @Qualifier("processamentoSuperSimplesBatchJob") Job importacaoSuperSimplesJob) {
        this.jobLauncher = jobLauncher;
        this.processamentoSuperSimplesJob = importacaoSuperSimplesJob;
    }

    public JobExecution startJob(final SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura)
            throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The chain requires the sweep's composite id and its request to be populated; a null link
        // throws NullPointerException. The request id and the sweep sequence are both identifying,
        // so each sweep of a request is its own job instance.
        jobParametersBuilder.addLong("idSolicitacao", superSimplesSolicitacaoVarredura.getId().getSolicitacao().getId(), true);
        jobParametersBuilder.addLong("sequenciaVarredura", superSimplesSolicitacaoVarredura.getId().getSequenciaVarredura(), true);
        // The operation type is passed to the job as a string exactly as stored on the sweep, and
        // it is identifying too.
        jobParametersBuilder.addString("tipoOperacao", superSimplesSolicitacaoVarredura.getTipoOperacao(), true);
        // The launch time is identifying by default, so repeating the same sweep still starts a
        // new instance.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(processamentoSuperSimplesJob, jobParametersBuilder.toJobParameters());
    }
}
