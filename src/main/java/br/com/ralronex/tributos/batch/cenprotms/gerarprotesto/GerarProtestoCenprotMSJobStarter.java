/*
 * Starts the CENPROTMS send job for a set of protesto ids. It first checks that CENPROTMS is
 * available, joins the ids into one comma-separated string, refuses to start when a running
 * execution of this job already has exactly that string, and then launches with the ids and the
 * current date-time as parameters. Failures during launch are rethrown as EloValidationException.
 */
package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.cenprot.GerarProtestoCenprotMSDTO;
import br.com.ralronex.tributos.service.cenprotms.CenprotMSValidationService;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class GerarProtestoCenprotMSJobStarter {

    private final JobLauncher jobLauncher;
    private final Job gerarProtestoCenprotMSBatchJob;
    private final JobExplorer jobExplorer;
    private final CenprotMSValidationService validationService;

    public void startJob(GerarProtestoCenprotMSDTO gerarProtestoCenprotMSDTO) {
        log.info("Iniciando job de envio CENPROTMS para {} protestos",
                gerarProtestoCenprotMSDTO.getIdsProtesto().size());

        validationService.validarCenprotMSDisponivel();

        // Keeps the list order, e.g. ids [3, 1, 2] become "3,1,2"; the reader splits this same
        // string back into ids.
        String idsProtestoString = gerarProtestoCenprotMSDTO.getIdsProtesto().stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        // Called outside the try, so its EloValidationException reaches the caller without being
        // rewrapped.
        this.validateJobRunningWith(idsProtestoString);

        try {
            // The dataExecucao value changes on each call, so launching again with the same ids
            // yields different job parameters and therefore a new job instance.
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("idsProtesto", idsProtestoString)
                    .addString("dataExecucao", LocalDateTime.now().toString())
                    .toJobParameters();

            jobLauncher.run(gerarProtestoCenprotMSBatchJob, jobParameters);
            log.info("Job CENPROTMS iniciado com sucesso");

        } catch (Exception e) {
            log.error("Erro ao iniciar job CENPROTMS", e);
            // Wraps any launch failure, keeping the original message after the fixed prefix.
            throw new EloValidationException("Erro ao iniciar job de envio CENPROTMS. " + e.getMessage());
        }
    }

    private void validateJobRunningWith(String idsProtestoString) {
        // Only an identical string counts as a match: "1,2" and "2,1", or "1,2" and "1,2,3", are
        // treated as different selections.
        boolean hasJobRunning = jobExplorer.findRunningJobExecutions(JobType.GERAR_PROTESTO_CENPROTMS.getTipo())
                .stream()
                .anyMatch(jobExecution -> Objects.equals(
                        idsProtestoString,
                        jobExecution.getJobParameters().getString("idsProtesto"))
                );

        if (hasJobRunning) {
            throw new EloValidationException("Já existe um job de envio CENPROTMS em execução para os protestos selecionados.");
        }
    }

}
