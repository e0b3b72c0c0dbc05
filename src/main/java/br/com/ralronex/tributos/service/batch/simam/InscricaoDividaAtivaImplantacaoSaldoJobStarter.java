/*
 * Launches the batch job qualified as inscricaoDividaAtivaImplantacaoSaldoBatch for an entidade
 * and exercicio, tied to the control id that findLastIdByExercicio returns. Unlike the
 * neighbouring starters, startJob reads the control id before the duplicate check, because that
 * check compares it with the idControle parameter of each running execution. Only then are the
 * parameters built and the job run.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;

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
public class InscricaoDividaAtivaImplantacaoSaldoJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job inscricaoDividaAtivaImplantacaoSaldoJob;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    public InscricaoDividaAtivaImplantacaoSaldoJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("inscricaoDividaAtivaImplantacaoSaldoBatch") Job inscricaoDividaAtivaImplantacaoSaldoJob,
            ImplantacaoSaldoRepository implantacaoSaldoRepository) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.inscricaoDividaAtivaImplantacaoSaldoJob = inscricaoDividaAtivaImplantacaoSaldoJob;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
    }

    public JobExecution startJob(Long entidade, Long exercicio) throws Exception {
        Long idControle = implantacaoSaldoRepository.findLastIdByExercicio(exercicio);
        // A control id of 0 refuses the launch; for exercicio 2024 the message asks for the
        // implantação de saldo data of exercício 2024 to be generated. This happens before the
        // running executions are even queried.
        if(idControle.compareTo(0L) == 0) {
            throw new EloValidationException(String
                    .format("É necessário gerar os dados para implantação de saldo do exercício %d.", exercicio));
        }

        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO.getTipo()).stream()
                .anyMatch(job -> entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
                        exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio"))) &&
                        idControle.equals(job.getJobParameters().getLong("idControle")));
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addLong("idControle", idControle);
        jobParametersBuilder.addString("implantacaoSaldo", "true");
        jobParametersBuilder.addDate("dataReferencia", new Date());
        // dataInicial and dataFinal are not taken from the caller: each is set to the moment of
        // launch, like dataReferencia, which also keeps every launch's parameters distinct.
        jobParametersBuilder.addDate("dataInicial", new Date());
        jobParametersBuilder.addDate("dataFinal", new Date());

        return jobLauncher.run(inscricaoDividaAtivaImplantacaoSaldoJob, jobParametersBuilder.toJobParameters());
    }

}
