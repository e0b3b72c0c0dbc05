/*
 * Launches the automatic-debit remittance job for one remittance. It passes the remittance id, the
 * selection filter as JSON text and the launch time as job parameters.
 */
package br.com.ralronex.tributos.service.batch.debitoautomatico;

import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class RemessaArquivoDebitoAutomaticoJobStarter {

    private final JobLauncher jobLauncher;
    private final Job remessaArquivoDebitoAutomaticoBatchJob;
    /**
     * Used only to turn the filter DTO into a string parameter. It comes from the Spring context,
     * so its configuration decides the JSON form.
     */
    private final ObjectMapper objectMapper;

    public RemessaArquivoDebitoAutomaticoJobStarter(JobLauncher jobLauncher,
            @Qualifier("remessaArquivoDebitoAutomaticoBatchJob") Job remessaArquivoDebitoAutomaticoBatchJob,
            ObjectMapper objectMapper) {
        this.jobLauncher = jobLauncher;
        this.remessaArquivoDebitoAutomaticoBatchJob = remessaArquivoDebitoAutomaticoBatchJob;
        this.objectMapper = objectMapper;
    }

    public JobExecution startJob(Long idRemessa, RemessaDebitoAutomaticoFilterDTO filtro)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException, JsonProcessingException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idRemessa", idRemessa);
        // The filter travels as a single string parameter, so whatever reads it must parse the
        // JSON back into RemessaDebitoAutomaticoFilterDTO. A serialization failure throws
        // JsonProcessingException here, before any job is launched.
        jobParametersBuilder.addString("filtro", objectMapper.writeValueAsString(filtro));
        // The launch time keeps repeated runs for the same idRemessa and filter from colliding
        // with an earlier job instance.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(remessaArquivoDebitoAutomaticoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
