/*
 * Launches the Spring Batch job qualified as verificacaoSaneparBatchJob for one baixa. Before
 * launching, it uses JobExplorer to check that no running execution of the processing job or the
 * verification job already carries the same idBaixa parameter. Each launch adds the current time
 * as a "when" string parameter, so repeated launches for the same baixa get distinct job
 * parameters and therefore new job instances, instead of being refused as an already completed
 * instance.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDateTime;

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
import org.springframework.stereotype.Component;

@Component
public class VerificacaoSaneparJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job verificacaoSaneparJob;

    /**
     * The qualifier selects the verification job bean among the Job beans.
     */
    public VerificacaoSaneparJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer, @Qualifier("verificacaoSaneparBatchJob") Job verificacaoSaneparJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.verificacaoSaneparJob = verificacaoSaneparJob;
    }

    public JobExecution startJob(Long idBaixaSanepar)
        throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
        JobParametersInvalidException, JobRestartException {

        // Validation runs before the launch, so a conflict throws EloValidationException and
        // nothing is launched.
        validate(idBaixaSanepar);

        JobParametersBuilder parametersBuilder = new JobParametersBuilder();
        parametersBuilder.addLong("idBaixa", idBaixaSanepar);
        // Example: two launches for idBaixa 7 differ only in "when", which gives each one its own
        // JobInstance.
        parametersBuilder.addString("when", LocalDateTime.now().toString());

        return jobLauncher.run(verificacaoSaneparJob, parametersBuilder.toJobParameters());
    }

    private void validate(Long idBaixaSanepar) {

        // The processing check runs first, so when both jobs are running for this baixa the caller
        // sees the processing message.
        validaSeTemProcessamentoExecutando(idBaixaSanepar);

        validaSeTemJobRodandoComParametro(idBaixaSanepar);
    }

    private void validaSeTemJobRodandoComParametro(Long idBaixa) {

        // Finds running executions by the job name from JobType and compares their idBaixa
        // parameter; an execution without that parameter yields null, which never equals a
        // non-null id.
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.VERIFICACAO_ARQUIVO_BAIXA_SANEPAR.getTipo())
            .stream()
            .anyMatch(jobExecution -> {

                Long idBaixaParameterRunning = jobExecution.getJobParameters().getLong("idBaixa");

                return idBaixa.equals(idBaixaParameterRunning);
            });

        if (exists) {

            throw new EloValidationException("Esse lote já está sendo verificado");
        }
    }

    private void validaSeTemProcessamentoExecutando(Long idBaixa) {

        // Same comparison against the processing job, so verification is refused while the items
        // of this baixa are being settled.
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.PROCESSAMENTO_ARQUIVO_BAIXA_SANEPAR.getTipo())
            .stream()
            .anyMatch(jobExecution -> {

                Long idBaixaParameterRunning = jobExecution.getJobParameters().getLong("idBaixa");

                return idBaixa.equals(idBaixaParameterRunning);
            });

        if (exists) {

            throw new EloValidationException("Não será possível verificar os itens pois está sendo executado a baixa dos itens validados");
        }
    }
}
