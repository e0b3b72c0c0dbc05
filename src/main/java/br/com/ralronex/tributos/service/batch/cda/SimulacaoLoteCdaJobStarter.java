/*
 * Launches the CDA lot simulation job for one lot and refuses when a running simulation already
 * has the same lot id. The parameters hold the lot id, the principal entity from the context
 * service, the generation request serialised to JSON, and the current date. Launch and
 * serialisation exceptions propagate to the caller.
 */
package br.com.ralronex.tributos.service.batch.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.service.ContextService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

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
public class SimulacaoLoteCdaJobStarter {
    /**
     * Job parameter keys. ID_LOTE is written at launch and also read when looking for running
     * simulations, so both sides use the same name.
     */
    private static final String ID_LOTE = "idLote";
    private static final String ENTIDADE = "entidade";
    private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";
    private static final String DATA = "data";

    @Qualifier("simulacaoLoteCdaBatchJob")
    private final Job simulacaoLoteCdaBatchJob;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ContextService contextService;
    private final ObjectMapper objectMapper;

    public JobExecution startJob(Long idLote, GeracaoLoteCdaDTO geracaoLoteCdaDTO) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        // Validation runs first, so nothing is serialised or launched for a lot that is already
        // being simulated. idLote must not be null, because equals is called on it.
        validateJobWithSameIdLote(idLote);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong(ID_LOTE, idLote);
        jobParametersBuilder.addLong(ENTIDADE, contextService.getEntidadePrincipal());
        // A JsonProcessingException from serialising the request propagates before any launch
        // happens.
        jobParametersBuilder.addString(GERACAO_LOTE_CDA_DTO, objectMapper.writeValueAsString(geracaoLoteCdaDTO));
        // The current date keeps each launch a separate job instance.
        jobParametersBuilder.addDate(DATA, new Date());

        return this.jobLauncher.run(this.simulacaoLoteCdaBatchJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * Only running executions are inspected, so a finished simulation of the same lot does not
     * block a new one.
     */
    private void validateJobWithSameIdLote(Long idLote) {
        boolean hasJob = this.jobExplorer
                .findRunningJobExecutions(JobType.SIMULACAO_LOTE_CDA.getTipo())
                .stream()
                .anyMatch(jobExecution -> idLote.equals(jobExecution.getJobParameters().getLong(ID_LOTE)));

        if (hasJob) {
            throw new EloValidationException(String.format("A simulação do lote de CDA %d já está em processamento.", idLote));
        }
    }
}
