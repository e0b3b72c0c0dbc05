/*
 * Administers Spring Batch executions. Restart and stop go through JobOperator, which turns the
 * operator's "already complete", "not running" and "not found" exceptions into JobRetryException.
 * Listing, history, parameter and invalidation queries are delegated to BatchRepository.
 * JobExplorer loads persisted executions, either to check that an execution exists before
 * invalidating it or to copy each step's "totalItems" context value into the step DTOs the
 * repository returns.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;
import br.com.ralronex.tributos.dto.StepExecutionDTO;
import br.com.ralronex.tributos.exception.JobRetryException;
import br.com.ralronex.tributos.repository.BatchRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class BatchService {

    private final JobOperator jobOperator;

    private final BatchRepository batchRepository;
    private final JobExplorer jobExplorer;


    /**
     * Tenta reenviar uma tarefa
     *
     * @param jobExecutionId id da tarefa a ser reenviada
     * @return o ID do novo JobExecution
     * @throws JobRetryException se a tarefa ja foi concluida ou nao foi encontrada
     */
    public Long retryJob(Long jobExecutionId) throws JobParametersInvalidException, JobRestartException, NoSuchJobException {
        try {
            // The restart runs under the same job instance, and the returned id belongs to the new
            // execution. JobParametersInvalidException, JobRestartException and NoSuchJobException
            // are not caught here, so they reach the caller unchanged.
            return jobOperator.restart(jobExecutionId);
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new JobRetryException("Essa tarefa já foi finalizada com sucesso em outra tentativa.", e);
        } catch (NoSuchJobExecutionException e) {
            // This wrapper carries no cause, so the caller sees only the message with the
            // requested id.
            throw new JobRetryException(String.format("Não foi possível encontrar tarefa com o id %d.", jobExecutionId));
        }
    }

    /**
     * Para uma tarefa em execução
     *
     * @param jobExecutionId id da tarefa a ser parada
     * @return Se a tarefa foi parada ou não
     * @throws JobRetryException se a tarefa nao estiver em execucao ou nao for encontrada
     */
    public Boolean stopJob(Long jobExecutionId) {
        try {
            // The Boolean comes straight from the operator. Only the not-running and not-found
            // cases are turned into JobRetryException.
            return jobOperator.stop(jobExecutionId);
        } catch (JobExecutionNotRunningException e) {
            throw new JobRetryException("Essa tarefa não se encontra em execução.", e);
        } catch (NoSuchJobExecutionException e) {
            throw new JobRetryException(String.format("Não foi possível encontrar tarefa com o id %d.", jobExecutionId));
        }
    }

    public Page<BatchInstanceDTO> getTarefas(String search, Pageable pageable) {
        return batchRepository.getTarefas(search, pageable);
    }

    public List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(Long instanceId) {
        return batchRepository.findHistoricoExecutionByInstanceId(instanceId);
    }

    public JobParameters getJobParametersById(Long executionId) {
        return batchRepository.getJobParameters(executionId);
    }

    public Long getJobInstanceId(Long executionId) {
        return batchRepository.getJobInstanceId(executionId);
    }

    public Boolean invalidate(Long executionId) {
        // JobExplorer returns null for an unknown id. Wrapping it in Optional turns that into an
        // EloValidationException before the repository is called.
        JobExecution jobExecution = Optional.ofNullable(jobExplorer.getJobExecution(executionId))
                .orElseThrow(() -> new EloValidationException(String.format("Tarefa com id %d não encontrada.", executionId)));
        return batchRepository.invalidate(jobExecution);
    }

    public List<Long> findExecutionsByParam(String keyName, Long longVal) {
        return batchRepository.findExecutionsByParam(keyName, longVal);
    }

    public List<StepExecutionDTO> findStepExecutionsByJobExecutionId(Long executionId) {
        List<StepExecutionDTO> registeredSteps = batchRepository.findStepExecutionsByJobExecutionId(executionId);
        JobExecution jobExecution = jobExplorer.getJobExecution(executionId);
        // If the execution is unknown to JobExplorer, the DTOs are returned as the repository
        // built them, with totalCount untouched.
        if (null == jobExecution) {
            return registeredSteps;
        }
        enrichWithTotalCountFromExecutionContext(registeredSteps, jobExecution);
        return registeredSteps;
    }

    /**
     * A Number is narrowed with longValue, so 12.9 becomes 12. Any other value is parsed from its
     * toString, so "42" becomes 42, while "abc" or " 42" give null instead of throwing. A null
     * input also gives null.
     */
    public static Long parseTotalCount(Object value) {
        if (Objects.isNull(value)) {
            return null;
        }
        if (value instanceof Number number) {
            return number.longValue();
        }
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
    
    // Copia o "totalItems" do contexto de cada step para o DTO correspondente
    protected void enrichWithTotalCountFromExecutionContext(List<StepExecutionDTO> registeredSteps, JobExecution jobExecution) {
        // The map is keyed by step execution id. Steps whose context lacks "totalItems", holds an
        // unparsable value or holds a negative value are never added, so their DTOs keep whatever
        // totalCount they already had.
        Map<Long, Long> totalByStepExecutionId = new LinkedHashMap<>();
        jobExecution.getStepExecutions().forEach(stepExecution -> {
            Long total = parseTotalCount(stepExecution.getExecutionContext().get("totalItems"));
            if (total != null && total >= 0) {
                totalByStepExecutionId.put(stepExecution.getId(), total);
            }
        });

        registeredSteps.forEach(step -> {
            // A DTO without an id cannot be matched to a step execution and is skipped.
            if (Objects.isNull(step.getId())) {
                return;
            }
            Long total = totalByStepExecutionId.get(step.getId());
            // Only DTOs whose id matches a collected step are changed. For example, step 7 with
            // "totalItems" set to "150" gets totalCount 150, and a DTO for step 8 with no entry is
            // left as it was.
            if (Objects.nonNull(total) && total >= 0L) {
                step.setTotalCount(total);
            }
        });
    }

}
