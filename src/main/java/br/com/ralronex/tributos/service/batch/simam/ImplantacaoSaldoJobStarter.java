/*
 * Starts the saldo implantation batch job for an entidade, exercicio and closing date, and keeps
 * an ImplantacaoSaldo control record in step with it. startJob refuses a launch that repeats a
 * running execution's entidade, exercicio and dataFinal. It then inspects the control record whose
 * id findLastIdByExercicio returns: with substituirCarga that record is marked
 * ESTORNADO_CONTABILIDADE; otherwise it must already be in that situation. A new control record is
 * then saved, and its generated id reaches the job as idControle, so the save has to come before
 * the parameters are built.
 */
package br.com.ralronex.tributos.service.batch.simam;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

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
public class ImplantacaoSaldoJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job implantacaoSaldoBatchJob;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    public ImplantacaoSaldoJobStarter(ObjectMapper objectMapper, JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("implantacaoSaldoBatchJob") Job implantacaoSaldoBatchJob,
            ImplantacaoSaldoRepository implantacaoSaldoRepository) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.implantacaoSaldoBatchJob = implantacaoSaldoBatchJob;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
    }

    public JobExecution startJob(Long entidade, Long exercicio, LocalDate dataFinal, Boolean substituirCarga) throws Exception {
        // Each running execution must carry entidade, exercicio and dataFinal parameters;
        // requireNonNull throws NullPointerException when one is absent. All three must equal the
        // request for the launch to be blocked.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.SIMAM_IMPLANTACAO_SALDO.getTipo()).stream()
                .anyMatch(job -> entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
                        exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio"))) &&
                        dataFinal.equals(dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))));
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe uma job com estes parâmetros.");
        }

        // The previous record is looked up by exercicio alone, so a record from another entidade
        // in the same exercicio also takes part in the replace-or-refuse rule below.
        Long idControle = implantacaoSaldoRepository.findLastIdByExercicio(exercicio);
        implantacaoSaldoRepository.findById(idControle).ifPresent(implantacaoAntiga -> {
            // With substituirCarga true, the old record is saved as ESTORNADO_CONTABILIDADE before
            // the new one is created. With false, any other situation throws; for exercicio 2023
            // the message says it "já foi executada para o exercício 2023". The exception leaves
            // the lambda and startJob with nothing saved or launched.
            if(substituirCarga) {
                implantacaoAntiga.setSituacao(SituacaoImplantacaoSaldo.ESTORNADO_CONTABILIDADE);
                implantacaoSaldoRepository.save(implantacaoAntiga);
            }
            else {
                if(!SituacaoImplantacaoSaldo.ESTORNADO_CONTABILIDADE.equals(implantacaoAntiga.getSituacao())) {
                    throw new EloValidationException(String.format("A Implantação de Saldo já foi executada para o exercício %d.", exercicio));
                }
            }
        });

        ImplantacaoSaldo implantacaoSaldo = new ImplantacaoSaldo();
        implantacaoSaldo.setEntidade(entidade);
        implantacaoSaldo.setExercicio(exercicio);
        implantacaoSaldo.setDataReferencia(dataFinal);
        implantacaoSaldo.setDataCriacao(LocalDate.now());
        implantacaoSaldo.setUsuarioCriacao(SecurityUtils.getUserAise());
        // dataSituacao reuses dataCriacao, so both fields hold the same day.
        implantacaoSaldo.setDataSituacao(implantacaoSaldo.getDataCriacao());
        // The returned instance is kept because its id supplies idControle below.
        implantacaoSaldo =  implantacaoSaldoRepository.save(implantacaoSaldo);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("idControle", implantacaoSaldo.getId());
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return jobLauncher.run(implantacaoSaldoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
