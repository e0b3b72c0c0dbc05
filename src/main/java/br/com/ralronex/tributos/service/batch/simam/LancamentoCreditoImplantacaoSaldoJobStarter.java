/*
 * Launches the batch job injected under the qualifier lancamentoCreditoImplantacaoSaldoBatchJob
 * for one entity and exercise, behind two guards. startJob first looks up the latest control id
 * for the exercise in ImplantacaoSaldoRepository. It then scans running executions of the same job
 * type for one with equal entidade and exercicio, and only then launches the job with the control
 * id among its parameters.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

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
public class LancamentoCreditoImplantacaoSaldoJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job lancamentoCreditoImplantacaoSaldoBatchJob;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    public LancamentoCreditoImplantacaoSaldoJobStarter(
            ObjectMapper objectMapper,
            JobLauncher jobLauncher,
            JobExplorer jobExplorer,
            @Qualifier("lancamentoCreditoImplantacaoSaldoBatchJob") Job lancamentoCreditoImplantacaoSaldoBatchJob,
            ImplantacaoSaldoRepository implantacaoSaldoRepository
    ) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.lancamentoCreditoImplantacaoSaldoBatchJob = lancamentoCreditoImplantacaoSaldoBatchJob;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
    }

    public JobExecution startJob(
            Long entidade,
            Long exercicio
    ) throws Exception {

        // The control id links the run to the exercise's latest generated balance data and is
        // passed on as the idControle job parameter.
        Long idControle = implantacaoSaldoRepository.findLastIdByExercicio(exercicio);

        // A zero id means no data was generated for the exercise, so the request is refused before
        // any running-job lookup.
        if (idControle.compareTo(0L) == 0) {
            throw new EloValidationException(String.format("É necessário gerar os dados para implantação de saldo do exercício %d.", exercicio));
        }

        // Only running executions of this job type are checked, and both entidade and exercicio
        // must match, so the same entity with another exercise may run at the same time.
        // requireNonNull throws if a running execution lacks either parameter.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO.getTipo())
                .stream()
                .anyMatch(
                        job -> entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade")))
                        && exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
                );

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe uma job com estes parâmetros.");
        }

        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();

        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addLong("idControle", idControle);
        jobParametersBuilder.addString("converteModa", "false");
        // The launch timestamp makes each launch's parameters unique, so Spring Batch creates a
        // new job instance instead of treating this as a repeat of an earlier one.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        // Launcher exceptions, such as an already running or already complete instance, propagate
        // unchanged through the throws clause.
        return this.jobLauncher.run(this.lancamentoCreditoImplantacaoSaldoBatchJob, jobParametersBuilder.toJobParameters());
    }
}
