/*
 * Launches the protest-lookup job for a list of ids, refusing to start when a running execution
 * already has the same id string. The ids are joined into one comma-separated parameter, which the
 * job's reader later splits back apart.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class ConsultarProtestoCenprotMSJobStarter {

    private final JobLauncher jobLauncher;
    private final Job consultarProtestoCenprotMSBatchJob;
    private final JobExplorer jobExplorer;

    public JobExecution startConsultaJob(List<Long> idsProtesto) {
        // [3, 10, 7] becomes "3,10,7"; order is kept, so the same ids in another order form a
        // different string.
        var idsProtestoString = idsProtesto.stream()
            .map(String::valueOf)
            .collect(Collectors.joining(","));

        validateJobRunningWith(idsProtestoString);

        try {
            var jobParameters = new JobParametersBuilder()
                .addString("idsProtesto", idsProtestoString)
                .addString("dataExecucao", LocalDateTime.now().toString())
                .addString("tipoOperacao", "CONSULTA")
                .toJobParameters();

            return this.jobLauncher.run(this.consultarProtestoCenprotMSBatchJob, jobParameters);
        } catch (Exception e) {
            log.error("Erro ao iniciar job de consulta CENPROTMS", e);
            throw new EloValidationException("Erro ao iniciar job de consulta CENPROTMS. " + e.getMessage());
        }
    }

    private void validateJobRunningWith(String idsProtestoString) {
        // Only running executions of this job name whose idsProtesto equals the whole string
        // count, so overlapping but unequal id lists still start.
        boolean hasJobRunning = this.jobExplorer.findRunningJobExecutions(JobType.CONSULTAR_PROTESTO_CENPROTMS.getTipo())
            .stream()
            .anyMatch(jobExecution -> Objects.equals(
                idsProtestoString,
                jobExecution.getJobParameters().getString("idsProtesto")
            ));

        if (hasJobRunning) {
            throw new EloValidationException("Já existe um job de consulta CENPROTMS em execução para os protestos selecionados.");
        }
    }
}
