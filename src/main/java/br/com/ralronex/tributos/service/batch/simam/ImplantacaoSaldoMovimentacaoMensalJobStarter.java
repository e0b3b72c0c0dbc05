/*
 * Launches the monthly-movement saldo implantation batch job for an exercicio and entidade.
 * startJob refuses a launch that matches a running execution's entidade and exercicio. It then
 * requires a saldo implantation control id for the exercicio and passes it to the job as
 * idControle, together with a fixed implantacaoSaldo flag.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ImplantacaoSaldoMovimentacaoMensalJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    @Qualifier("implantacaoSaldoMovimentacaoMensalBatchJob")
    private final Job implantacaoSaldoMovimentacaoMensalBatchJob;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    public JobExecution startJob(Long exercicio, Long entidade) throws Exception {
        // A running execution without entidade or exercicio makes requireNonNull throw
        // NullPointerException; no date plays a part in this check.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL.getTipo()).stream()
                .anyMatch(job -> entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
                        exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio"))));
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        Long idControle = implantacaoSaldoRepository.findLastIdByExercicio(exercicio);
        // An id of 0 means no implantation data exists for the exercicio. The launch is refused,
        // and for exercicio 2024 the message asks for the data of exercício 2024 to be generated
        // first.
        if(idControle.compareTo(0L) == 0) {
            throw new EloValidationException(String
                    .format("É necessário gerar os dados para implantação de saldo do exercício %d.", exercicio));
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addLong("entidade", entidade);
        // implantacaoSaldo is always the string "true" here, not a Boolean parameter.
        jobParametersBuilder.addString("implantacaoSaldo", "true");
        jobParametersBuilder.addLong("idControle", idControle);
        // The current instant in dataReferencia keeps each launch's parameters distinct, so a
        // repeat starts a new job instance.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return jobLauncher.run(implantacaoSaldoMovimentacaoMensalBatchJob, jobParametersBuilder.toJobParameters());
    }

}
