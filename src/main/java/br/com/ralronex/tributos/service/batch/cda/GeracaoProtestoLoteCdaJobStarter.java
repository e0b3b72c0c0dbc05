/*
 * Launches the protest-generation job for one CDA lot. The request is refused when a running
 * execution of that job type already has the same lot id. The lot is loaded through the lot
 * service, and its id plus the current date form the parameters. Each checked launch exception
 * becomes a validation error with its own message.
 */
package br.com.ralronex.tributos.service.batch.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import java.util.Date;
import java.util.Objects;

import lombok.AllArgsConstructor;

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
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class GeracaoProtestoLoteCdaJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    @Qualifier("geracaoProtestoLoteCdaBatchJob")
    private final Job geracaoProtestoLoteCdaBatchJob;
    private final LoteCdaService loteCdaService;

    /**
     * The duplicate check uses the argument before the lot is fetched, so a lot that is already
     * running is rejected without being loaded.
     */
    public JobExecution startJob(Long idLote) {
        validaSeExisteJobNaoFinalizadoComMesmoFiltro(idLote);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        LoteCda loteCda = loteCdaService.getToGeracaoProtesto(idLote);
        // The stored idLote comes from the lot returned by getToGeracaoProtesto rather than from
        // the argument.
        jobParametersBuilder.addLong("idLote", loteCda.getId());
        // The current date makes each launch a new job instance, so the same lot can run again
        // after an earlier run has ended.
        jobParametersBuilder.addDate("data", new Date());

        try {
            return this.jobLauncher.run(this.geracaoProtestoLoteCdaBatchJob, jobParametersBuilder.toJobParameters());
        } catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Geração Protesto já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Geração Protesto");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Geração Protesto está inválido. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reinicicar o Job Geração Protesto, pois foi concluído com sucesso");
        }
    }

    /**
     * Because of requireNonNull, a running execution of this type without an idLote parameter
     * throws NullPointerException instead of being skipped.
     */
    private void validaSeExisteJobNaoFinalizadoComMesmoFiltro(Long idLote) {
        Boolean existeJobNaoFinalizadoComMesmoFiltro = this.jobExplorer.findRunningJobExecutions(JobType.GERACAO_PROTESTO_LOTE_CDA.getTipo())
                .stream()
                .anyMatch(job -> idLote.equals(Objects.requireNonNull(job.getJobParameters().getLong("idLote"))));

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }
    }

}
