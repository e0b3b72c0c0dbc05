/*
 * Validates a request to reverse a monetary update of installments, stores an
 * EstornoAtualizacaoMonetaria that describes the reversal, and launches the job qualified as
 * EstornoAtualizacaoMonetariaParcelamentoBatchJob with the ids of both records. A running reversal
 * for the same update is detected through the idAtualizacaoMonetaria job parameter, which is the
 * same key createJobParameters writes. Every refusal is an EloValidationException, and the
 * reversal record is saved only when all checks pass.
 */
package br.com.ralronex.tributos.service.batch.atualizacaomonetariaparcelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetaria;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.EstornoAtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.EstornoAtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;

import java.time.LocalDate;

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
import org.springframework.stereotype.Service;

import static java.lang.String.format;

@Service
public class EstornoAtualizacaoMonetariaParcelamentoJobStarter{

    private final JobLauncher jobLauncher;
    private final Job job;
    private final JobExplorer jobExplorer;
    private final AtualizacaoMonetariaService atualizacaoMonetariaService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final EstornoAtualizacaoMonetariaService estornoAtualizacaoMonetariaService;

    public EstornoAtualizacaoMonetariaParcelamentoJobStarter(
            JobLauncher jobLauncher,
            @Qualifier("EstornoAtualizacaoMonetariaParcelamentoBatchJob") Job job,
            JobExplorer jobExplorer,
            AtualizacaoMonetariaService atualizacaoMonetariaService,
            MotivoDeducaoService motivoDeducaoService,
            EstornoAtualizacaoMonetariaService estornoAtualizacaoMonetariaService
    ) {
        this.jobLauncher = jobLauncher;
        this.job = job;
        this.jobExplorer = jobExplorer;
        this.atualizacaoMonetariaService = atualizacaoMonetariaService;
        this.motivoDeducaoService = motivoDeducaoService;
        this.estornoAtualizacaoMonetariaService = estornoAtualizacaoMonetariaService;
    }

    /**
     * Steps run in a fixed order: running-job check, update lookup, eligibility test, reason
     * lookup, save, launch. A missing update or reason stops the flow before anything is saved.
     */
    public JobExecution startJob(EstornoAtualizacaoMonetariaParcelamentoParams params)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Checked before the lookup, so a duplicate request is refused even when the update id no
        // longer resolves.
        if (isJobRunning(params.getIdAtualizacao())) {
            throw new EloValidationException(
                    format("Um job de estorno atualização monetária já está em execução para a atualização %s", params.getIdAtualizacao())
            );
        }

        AtualizacaoMonetaria atualizacaoMonetaria = atualizacaoMonetariaService
                .findById(params.getIdAtualizacao())
                .orElseThrow(
                        () -> new EloValidationException(
                                format("Não foi possível encontrar atualização com o id %d", params.getIdAtualizacao())
                        )
                );

        // Reversal proceeds only when the update is not flagged as reversed and the service
        // reports no reversed items for it; in any other case control falls through to the
        // exception at the end of the method.
        if (!atualizacaoMonetaria.getEstornado() && !atualizacaoMonetariaService.possuiItensEstornados(atualizacaoMonetaria.getId())) {
            MotivoDeducao motivoEstorno = motivoDeducaoService
                    .findById(params.getMotivoEstorno())
                    .orElseThrow(
                            () -> new EloValidationException(
                                    format("Não foi possível encontrar motivo de dedução com o id %d", params.getMotivoEstorno())
                            )
                    );

            // The reversal copies entity, year and month from the update, converting year and
            // month to long, and takes today's date rather than the update's own date.
            EstornoAtualizacaoMonetaria estorno = new EstornoAtualizacaoMonetaria();
            estorno.setAtualizacaoMonetaria(atualizacaoMonetaria);
            estorno.setEntidade(atualizacaoMonetaria.getEntidade());
            estorno.setAno(atualizacaoMonetaria.getAno().longValue());
            estorno.setMes(atualizacaoMonetaria.getMes().longValue());
            estorno.setData(LocalDate.now());
            estorno.setObservacao(params.getObservacao());
            estorno.setMotivoEstorno(motivoEstorno);
            estorno.setUsuario(SecurityUtils.getUserAise());

            // createJobParameters reads estorno.getId(), so the id must be present on this same
            // object after saving; the value returned by save is not used.
            estornoAtualizacaoMonetariaService.save(estorno, null);

            JobParameters jobParameters = createJobParameters(estorno);
            return jobLauncher.run(job, jobParameters);
        }

        throw new EloValidationException(
                format("Não é possivel estornar a atualização %d pois ela já possui registros estornados.", atualizacaoMonetaria.getId())
        );
    }

    /**
     * The timestamp makes each launch's parameters distinct, so a new job instance is created;
     * idAtualizacaoMonetaria is also the key isJobRunning compares against.
     */
    private JobParameters createJobParameters(EstornoAtualizacaoMonetaria estorno) {
        return new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addLong("idEstornoAtualizacaoMonetaria", estorno.getId())
                .addLong("idAtualizacaoMonetaria", estorno.getAtualizacaoMonetaria().getId())
                .toJobParameters();
    }

    /**
     * Queries running executions by the ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO job name and
     * compares idAtualizacao with each one's Long parameter idAtualizacaoMonetaria; an execution
     * lacking it yields null and does not match.
     */
    private boolean isJobRunning(Long idAtualizacao) {
        return jobExplorer.findRunningJobExecutions(JobType.ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO.getTipo())
                .stream()
                .anyMatch(execution -> idAtualizacao.equals(execution.getJobParameters().getLong("idAtualizacaoMonetaria")));
    }
}
