/*
 * Brackets each run of the manual comunicado job. Before the step, it links the current execution
 * to the target Comunicado, saves it and sends a start notification, keeping the returned
 * notification id in the job execution context. After the run, it reads that id back and sends a
 * closing notification that matches the final status.
 */
package br.com.ralronex.tributos.batch.comunicado.manual;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ComunicadoManualJobListener extends JobExecutionListenerSupport {

    private static final String JOB_TYPE = "jobType";
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private final NotificacaoService notificacaoService;
    private final ComunicadoRepository comunicadoRepository;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        ComunicadoId comunicadoId = new ComunicadoId();
        // requireNonNull throws at once if the execution has no parameters, before any lookup.
        JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
        comunicadoId.setEntidade(jobParameters.getLong("entidade"));
        comunicadoId.setExercicio(jobParameters.getLong("exercicioComunicado"));
        comunicadoId.setIdComunicado(jobParameters.getLong("idComunicado"));

        // The comunicado must already exist for these three keys, because the result is used
        // without a null check before the link is saved.
        Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
        comunicado.setBatchJobExecutionComunicado(BatchJobExecution.of(jobExecution));
        comunicadoRepository.save(comunicado);

        // No earlier notification id is given here. The id returned, when present, is the one
        // later passed with the closing message.
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Geração de comunicado manual - iniciado"
                , "Foi iniciado a rotina de geração de comunicado"
                , jobExecution
                , Optional.empty()
                , NotificationStatus.COMPLETED);
        // The id is stored as a string under idNotificacao, or as null when the service returned
        // none, so afterJob can rebuild the UUID.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        ComunicadoId comunicadoId = new ComunicadoId();
        comunicadoId.setIdComunicado(jobExecution.getJobParameters().getLong("idComunicado"));
        comunicadoId.setEntidade(jobExecution.getJobParameters().getLong("entidade"));
        comunicadoId.setExercicio(jobExecution.getJobParameters().getLong("exercicio"));

        // A missing or null entry yields an empty Optional, and stored text that is not a valid
        // UUID makes fromString throw.
        Optional<UUID> notificacaoId = Optional.ofNullable((String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(UUID::fromString);

        // Only COMPLETED and FAILED send a closing notice, so any other final status, such as
        // STOPPED, sends nothing.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Geração de comunicado manual - Finalizado",
                    "Foi finalizado a rotina de geração de comunicado com sucesso",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Geração de comunicado manual - erro",
                    "Foi finalizado a rotina de geração de comunicado com erro",
                    jobExecution, notificacaoId,
                    NotificationStatus.FAILED
            );
        }
    }
}
