/*
 * Launches the job that validates SIMAM import rules for an entity, exercise and date range. The
 * public startJob refuses a request when a running execution of this job type has the same four
 * parameters. It then deletes previously recorded import errors for the date range, builds the job
 * parameters and passes them to the private startJob overload. That overload launches the job and
 * wraps any failure in an EloValidationException.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.ErrosImportacaoSIMAMCustomRepository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ValidaRegrasImportacaoSimAMJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ErrosImportacaoSIMAMCustomRepository errosImportacaoSIMAMRepository;
    @Qualifier("validaRegrasImportacaoSimAmJob")
    private final Job validaRegrasImportacaoSimAMJob;

    public ValidaRegrasImportacaoSimAMJobStarter(JobLauncher jobLauncher,
            JobExplorer jobExplorer,
            @Qualifier("validaRegrasImportacaoSimAmJob") Job validaRegrasImportacaoSimAMJob,
            ErrosImportacaoSIMAMCustomRepository errosImportacaoSIMAMRepository) {

        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.validaRegrasImportacaoSimAMJob = validaRegrasImportacaoSimAMJob;
        this.errosImportacaoSIMAMRepository = errosImportacaoSIMAMRepository;
    }

    public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, Long entidade, Long exercicio) {
        validaSeExisteJobNaoFinalizado(dataInicial, dataFinal, entidade, exercicio);
        // Errors are cleared by date range only, not by entity or exercise. The clear runs after
        // the duplicate check, so a rejected request leaves recorded errors in place.
        errosImportacaoSIMAMRepository.clearErrosImportacao(dataInicial, dataFinal);
        JobParameters jobParameters = createJobParameters(dataInicial, dataFinal, entidade, exercicio);
        return startJob(jobParameters);
    }

    private JobExecution startJob(JobParameters jobParameters) {
        try {
            // Any exception, checked or runtime, is caught and rethrown as a validation exception
            // whose message ends with the original exception's message.
            return jobLauncher.run(validaRegrasImportacaoSimAMJob, jobParameters);
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao executar o job de validação das regras de importação do SIMAM. %s", e.getMessage()));
        }
    }

    private JobParameters createJobParameters(LocalDate dataInicial, LocalDate dataFinal, Long entidade, Long exercicio) {
        return new JobParametersBuilder()
                .addDate("dataInicial", DateUtils.localDateToDate(dataInicial))
                .addDate("dataFinal", DateUtils.localDateToDate(dataFinal))
                .addLong("entidade", entidade)
                .addDate("dataReferencia", new Date())
                .addLong("exercicio", exercicio).toJobParameters();
    }

    private void validaSeExisteJobNaoFinalizado(final LocalDate dataInicial, final LocalDate dataFinal, Long entidade, Long exercicio) {
        // A match needs equal dates, after converting the stored Date parameters back to
        // LocalDate, plus equal entity and exercise. A running execution that differs in any one
        // of these does not block the launch, and requireNonNull throws if one of the four
        // parameters is absent.
        final Boolean existeJobNaoFinalizado = jobExplorer.findRunningJobExecutions(JobType.VALIDA_REGRAS_IMPORTACAO_SIMAM.getTipo())
                .stream()
                .anyMatch(
                        job -> dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial"))))
                        && dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal"))))
                        && entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade")))
                        && exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
                );

        if (Boolean.TRUE.equals(existeJobNaoFinalizado)) {
            throw new EloValidationException("Já existe uma execução do job com os mesmos parâmetros em andamento.");
        }
    }
}
