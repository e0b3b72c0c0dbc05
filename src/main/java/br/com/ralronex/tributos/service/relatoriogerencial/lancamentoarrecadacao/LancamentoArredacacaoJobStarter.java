/*
 * Launches the lançamento x arrecadação Spring Batch job for an entidade and exercicio. startJob
 * builds the parameters, rejects the request when a running execution already has the same
 * entidade and exercicio, and only then launches. Checked launcher exceptions are rethrown as
 * EloValidationException with user-facing messages.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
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
public class LancamentoArredacacaoJobStarter {

    private final JobLauncher jobLauncher;
    /**
     * The job bean is chosen by the qualifier name, while running executions are looked up by the
     * name from JobType.LANCAMENTO_ARRECADACAO.
     */
    private final Job lancamentoArrecadacaoPeriodoJob;
    private final JobExplorer jobExplorer;

    public LancamentoArredacacaoJobStarter(JobLauncher jobLauncher,
                                        JobExplorer jobExplorer,
                                        @Qualifier("lancamentoArrecadacaoBatchJob") Job lancamentoArrecadacaoPeriodoJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.lancamentoArrecadacaoPeriodoJob = lancamentoArrecadacaoPeriodoJob;
    }

    /**
     * Turns each checked launcher exception into an unchecked validation error, so callers only
     * have to handle EloValidationException.
     */
    private JobExecution start(JobParameters parameters) {
        try {
            return jobLauncher.run(lancamentoArrecadacaoPeriodoJob, parameters);
        } catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Lançamento x Arrecadação já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Lançamento x Arrecadação");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Lançamento x Arrecadação está inválido. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reiniciar o Job Lançamento x Arrecadação, pois foi concluído com sucesso");
        }
    }

    public JobExecution startJob(Long entidade, Long exercicio) {
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // entidade and exercicio are identifying parameters, so they help define the JobInstance.
        jobParametersBuilder.addLong("entidade", entidade, true);
        jobParametersBuilder.addLong("exercicio", exercicio, true);
        // The date is the launch moment. With the builder's default it is identifying too, so a
        // later call produces a different parameter set than earlier runs.
        jobParametersBuilder.addDate("date", new Date());

        // The duplicate check runs before building and launching, so a rejected request never
        // reaches the launcher.
        validateExisteJobComMesmosParametros(entidade, exercicio);
        return start(jobParametersBuilder.toJobParameters());
    }

    protected void validateExisteJobComMesmosParametros(Long entidade, Long exercicio) {
        // Only running executions are scanned, so completed or failed runs never block a new one.
        // Matching uses Objects.equals on entidade and exercicio and ignores the date.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.LANCAMENTO_ARRECADACAO.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroEntidade = jobExecution.getJobParameters().getLong("entidade");
                    Long parametroExercicio = jobExecution.getJobParameters().getLong("exercicio");
                    return Objects.equals(parametroEntidade, entidade) && Objects.equals(parametroExercicio, exercicio);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException("Já existe um job de lançamento x arrecadação em execução com os mesmos parâmetros.");
        }
    }
}
