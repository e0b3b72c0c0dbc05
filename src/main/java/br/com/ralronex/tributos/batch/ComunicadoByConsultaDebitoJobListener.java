/*
 * Ties the job's lifecycle to its comunicado and to user notifications. Before the job starts, it
 * loads the comunicado by entidade, exercicioComunicado and idComunicado, then attaches and saves
 * the current job execution on it. It then sends a start notification and keeps that
 * notification's id in the job execution context. After the job, it reads the id back, so the
 * completion or failure notification refers to the same entry. Statuses other than COMPLETED or
 * FAILED send no final notification.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.ComunicadoDebitoRepository;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ComunicadoByConsultaDebitoJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComunicadoByConsultaDebitoJobListener.class);

    private static final String JOB_TYPE = "jobType";
    /**
     * Key in the job execution context under which the start notification's UUID is kept, as a
     * string.
     */
    private static final String ID_COMUNICADO_DEBITO = "idComunicadoDebito";

    private final NotificacaoService notificacaoService;

    private final ComunicadoDebitoRepository comunicadoDebitoRepository;

    private final ComunicadoRepository comunicadoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // The comunicado key is built from three job parameters, and only idComunicado among them
        // is required by the job validator.
        final var comunicadoId = new ComunicadoId();
        JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
        comunicadoId.setEntidade(jobParameters.getLong("entidade"));
        comunicadoId.setExercicio(jobParameters.getLong("exercicioComunicado"));
        comunicadoId.setIdComunicado(jobParameters.getLong("idComunicado"));
        var comunicado = comunicadoRepository.findOne(comunicadoId);
        // The current execution is recorded on the comunicado and saved before anything is
        // notified.
        comunicado.setBatchJobExecutionComunicado(BatchJobExecution.of(jobExecution));
        comunicadoRepository.save(comunicado);

        // send returns an optional UUID, which is empty when no notification id is produced.
        final var notificacaoId = notificacaoService.send(
                "Comunicado Debito - iniciada",
                String.format("Foi iniciada a rotina de comunciado por consulta de débito %d/%d", comunicadoId.getIdComunicado(), comunicadoId.getExercicio()),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED
        );
        // The UUID is stored as a string, or null when there is none, and afterJob converts it
        // back.
        jobExecution.getExecutionContext().put(ID_COMUNICADO_DEBITO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        final var idComunicado = jobExecution.getJobParameters().getLong("idComunicado");
        final var exercicioComunicado = jobExecution.getJobParameters().getLong("exercicioComunicado");

        // Reads back the id stored in beforeJob. When present, the final notifications update the
        // start notification through it.
        final var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_COMUNICADO_DEBITO))
                .map(Object::toString)
                .map(UUID::fromString);

        // Only COMPLETED and FAILED lead to a final notification. After STOPPED, for example, the
        // start notification is left as it was.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Comunicado Debito - finalizado com sucesso",
                    String.format("Os dados referentes ao Comunicado a partir da consulta de Debitos foram gerados com sucesso. %d/%d", idComunicado, exercicioComunicado),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED
            );
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Comunicado Debito - finalizado com erro",
                    String.format("Ocorreu um erro ao gerar os dados referentes ao Comunicado a partir da consulta de Debitos. %d/%d", idComunicado, exercicioComunicado),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED
            );
        }

    }

}
