/*
 * Launches the manual notice generation job for a Comunicado the caller already has, identified by
 * its entity, exercise and idComunicado. A running execution of that job type with the same three
 * values is rejected. The parameter set holds the key, the notice type, the notice's filter and,
 * when present, an owner link, and for every type except ROCADA it also holds the validation
 * service's duplicate parameter. The four checked Spring Batch launch exceptions are turned into
 * EloValidationException with a readable message.
 */
package br.com.ralronex.tributos.service.batch.comunicado;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.comunicado.TipoComunicadoGeracaoManual;
import br.com.ralronex.tributos.service.comunicado.ValidacaoComunicadoService;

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
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class ComunicadoManualJobStarter {

    /**
     * The constructor's parameter qualifier is what chooses the Job bean that is injected.
     */
    @Qualifier("comunicadoManualBatchJob")
    private final Job comunicadoManualBatchJob;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ValidacaoComunicadoService validacaoComunicadoService;

    /**
     * The same names are written by buildJobParameters and read back by the running-job check, so
     * renaming one side would stop the check from matching.
     */
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO_COMUNICADO = "exercicioComunicado";
    private static final String ID_COMUNICADO = "idComunicado";
    private static final String TIPO_COMUNICADO = "tipoComunicado";
    private static final String FILTRO_UTILIZADO = "filtroUtilizado";
    private static final String VINCULO_PROPRIETARIO = "vinculoProprietario";

    public ComunicadoManualJobStarter(@Qualifier("comunicadoManualBatchJob") Job comunicadoManualBatchJob,
                                      JobLauncher jobLauncher,
                                      JobExplorer jobExplorer,
                                      final ValidacaoComunicadoService validacaoComunicadoService) {
        this.comunicadoManualBatchJob = comunicadoManualBatchJob;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.validacaoComunicadoService = validacaoComunicadoService;
    }

    /**
     * Checks for a running duplicate before building parameters, so a rejected request never
     * touches the validation service or the launcher. vinculoProprietario may be null.
     */
    public JobExecution startJob(Comunicado comunicado,
                                 TipoComunicadoGeracaoManual tipoComunicado,
                                 Long vinculoProprietario) {
        validaExecucaoDeJobComMesmosFiltros(comunicado);
        return start(buildJobParameters(comunicado, tipoComunicado, vinculoProprietario));
    }

    /**
     * Objects.equals compares the Long values without unboxing, so a missing parameter only fails
     * to match instead of throwing. It also means a null parameter matches a null key field.
     */
    private void validaExecucaoDeJobComMesmosFiltros(Comunicado comunicado) {
        boolean existsJobNaoFinalizado = jobExplorer
                .findRunningJobExecutions(JobType.COMUNICADO_GERACAO_MANUAL.getTipo())
                .stream()
                .anyMatch(jobExecution -> Objects.equals(jobExecution.getJobParameters().getLong(ENTIDADE), comunicado.getId().getEntidade())
                        && Objects.equals(jobExecution.getJobParameters().getLong(EXERCICIO_COMUNICADO), comunicado.getId().getExercicio())
                        && Objects.equals(jobExecution.getJobParameters().getLong(ID_COMUNICADO), comunicado.getId().getIdComunicado()));

        if (existsJobNaoFinalizado) {
            throw new EloValidationException(String.format("Já existe um job sendo executado com os parametro entidade: %s, exercicio: %s e idComunicado: %s",
                    comunicado.getId().getEntidade(), comunicado.getId().getExercicio(), comunicado.getId().getIdComunicado()));
        }
    }

    private JobParameters buildJobParameters(Comunicado comunicado, TipoComunicadoGeracaoManual tipoComunicado, Long vinculoProprietario) {
        JobParametersBuilder builder = new JobParametersBuilder();

        // Every type except ROCADA gets the validation service's duplicate parameter; ROCADA
        // launches without it.
        if (!TipoComunicadoGeracaoManual.ROCADA.equals(tipoComunicado)) {
            validacaoComunicadoService.addJobParameterValidaComunicadoManualDuplicado(builder);
        }
        builder.addLong(ENTIDADE, comunicado.getId().getEntidade());
        builder.addLong(EXERCICIO_COMUNICADO, comunicado.getId().getExercicio());
        builder.addLong(ID_COMUNICADO, comunicado.getId().getIdComunicado());
        // tipoComunicado must not be null here; ROCADA.equals(null) passes above, but toString
        // then throws NullPointerException.
        builder.addString(TIPO_COMUNICADO, tipoComunicado.toString());
        builder.addString(FILTRO_UTILIZADO, comunicado.getFiltroUtilizado());

        // The owner link is optional and is stored as text, not as a Long, so readers must parse
        // it.
        if (vinculoProprietario != null) {
            builder.addString(VINCULO_PROPRIETARIO, vinculoProprietario.toString());
        }
        return builder.toJobParameters();
    }

    /**
     * Each of the four checked exceptions from run maps to its own message. Runtime exceptions
     * from the launcher pass through unchanged.
     */
    private JobExecution start(JobParameters parameters) {
        try {
            return jobLauncher.run(comunicadoManualBatchJob, parameters);
        } catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Geração de Comunicado Manual já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Geração de Comunicado Manual");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Geração de Comunicado Manual está inválido. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reiniciar o Job Geração de Comunicado Manual, pois foi concluído com sucesso");
        }
    }
}
