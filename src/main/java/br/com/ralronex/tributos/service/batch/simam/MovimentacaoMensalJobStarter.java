/*
 * Launches the monthly movement batch job for an entity, exercise and date range. startJob runs
 * its steps in a fixed order. It rejects a running execution with the same four parameters,
 * validates the retention parameter through RetencaoContabilService, optionally clears previously
 * loaded movements, and then builds the parameters and launches. A control id from
 * ImplantacaoSaldoRepository is attached only for ranges starting in January. The checked Spring
 * Batch launch exceptions are turned into EloValidationException messages.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;
import br.com.ralronex.tributos.repository.simam.MovimentacaoMensalCustomRepositoryImpl;
import br.com.ralronex.tributos.service.RetencaoContabilService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.Month;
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
import org.springframework.stereotype.Service;

@Service
public class MovimentacaoMensalJobStarter {

    private final JobLauncher jobLauncher;

    private final JobExplorer jobExplorer;

    private final MovimentacaoMensalCustomRepositoryImpl movimentacaoMensalCustomRepository;

    @Qualifier("movimentacaoMensalBatchJob")
    private final Job movimentacaoMensalBatchJob;

    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    private final RetencaoContabilService retencaoContabilService;

    public MovimentacaoMensalJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            Job movimentacaoMensalBatchJob, MovimentacaoMensalCustomRepositoryImpl movimentacaoMensalCustomRepository,
            ImplantacaoSaldoRepository implantacaoSaldoRepository, RetencaoContabilService retencaoContabilService) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.movimentacaoMensalBatchJob = movimentacaoMensalBatchJob;
        this.movimentacaoMensalCustomRepository = movimentacaoMensalCustomRepository;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
        this.retencaoContabilService = retencaoContabilService;
    }

    /**
     * substituirCargaExistente decides whether movements already stored for the entity and date
     * range are deleted before the job reloads them.
     */
    public JobExecution startJob(LocalDate dataInicial, LocalDate dataFinal, Long entidade, Long exercicio, boolean substituirCargaExistente) {
        validaSeExisteJobNaoFinalizadoComMesmoFiltro(dataInicial, dataFinal, entidade, exercicio);
        retencaoContabilService.validaParametroLeiAtoRetencao();
        // Clearing comes after both validations, so a request rejected by either one leaves the
        // stored movements untouched.
        if (substituirCargaExistente) {
            movimentacaoMensalCustomRepository.clearMovimentacao(entidade, dataInicial, dataFinal);
        }
        var jobParameters = createJobParameter(dataInicial, dataFinal, entidade, exercicio, resolveIdControle(dataInicial, exercicio));
        return startMovimentacaoMensalJob(jobParameters);
    }

    private Long resolveIdControle(final LocalDate dataInicial, final Long exercicio) {
        // Only a range whose start month is January gets the exercise's latest control id; a range
        // starting in March, for example, gets null. Only the month of dataInicial is checked, not
        // its year and not exercicio.
        return Month.JANUARY.equals(dataInicial.getMonth()) ? implantacaoSaldoRepository.findLastIdByExercicio(exercicio) : null;
    }

    private void validaSeExisteJobNaoFinalizadoComMesmoFiltro(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade, final Long exercicio) {

        // A running execution of this job type counts as a duplicate only when dataInicial,
        // dataFinal, entidade and exercicio all match. The stored Date parameters are converted
        // back to LocalDate for the comparison, and requireNonNull throws if a running execution
        // lacks any of them.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .stream()
                .anyMatch(
                        job -> dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial"))))
                        && dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal"))))
                        && entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade")))
                        && exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
                );

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }
    }

    private JobParameters createJobParameter(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade, final Long exercicio,
            final Long idControleImplantacaoSaldo) {
        var jobParametersBuilder = new JobParametersBuilder();

        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // The launch timestamp keeps each parameter set distinct, so repeating the same range and
        // entity starts a new job instance.
        jobParametersBuilder.addDate("dataReferencia", new Date());
        jobParametersBuilder.addLong("exercicio", exercicio);
        // This value comes from resolveIdControle and is null unless the range starts in January.
        jobParametersBuilder.addLong("idControle", idControleImplantacaoSaldo);

        return jobParametersBuilder.toJobParameters();
    }

    /**
     * Each checked exception from JobLauncher.run is mapped to a validation exception with a fixed
     * message. The original exception and its message are not carried over.
     */
    private JobExecution startMovimentacaoMensalJob(final JobParameters parameters) {
        try {
            return jobLauncher.run(movimentacaoMensalBatchJob, parameters);
        } catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Movimentação Mensal já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Movimentação Mensal");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Movimentação Mensal está inválido. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reinicicar o Job Movimentação Mensal, pois foi concluído com sucesso");
        }
    }

}
