/*
 * Brackets each active-debt book comunicado job with notifications and links the Comunicado record
 * to its job execution. beforeJob loads the Comunicado named by the job parameters, stores the
 * execution on it, sends a start notice and keeps that notice's id in the job execution context.
 * afterJob reads the id back and sends a finished or error notice tied to it. beforeJob must
 * therefore run first for that link to exist.
 */
package br.com.ralronex.tributos.batch.comunicadolivroda;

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

@RequiredArgsConstructor
@Component
public class ComunicadoLivroDaJobListener extends JobExecutionListenerSupport {

    private static final String JOB_TYPE = "jobType";
    /**
     * Execution-context key that carries the start notice's id from beforeJob to afterJob, so both
     * methods must use this same key.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final ComunicadoRepository comunicadoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        ComunicadoId comunicadoId = new ComunicadoId();
        // Throws a NullPointerException if the execution has no parameters. The Comunicado key is
        // then built from entidade, exercicioComunicado and idComunicado.
        JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
        comunicadoId.setEntidade(jobParameters.getLong("entidade"));
        comunicadoId.setExercicio(jobParameters.getLong("exercicioComunicado"));
        comunicadoId.setIdComunicado(jobParameters.getLong("idComunicado"));
        Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
        // Setting the job execution on the Comunicado and saving it ties the record to this run.
        comunicado.setBatchJobExecutionComunicado(BatchJobExecution.of(jobExecution));
        comunicadoRepository.save(comunicado);

        // The start notice is sent with status COMPLETED and no parent id. send returns an
        // Optional, and an empty result is stored as null, so afterJob then sends its closing
        // notice without a link.
        Optional<UUID> notificacaoId = notificacaoService.send("Comunicado Livro de Dívida Ativa - iniciado",
                "Foi iniciada rotina de Comunicado Livro de Dívida Ativa",
                jobExecution, Optional.empty(), NotificationStatus.COMPLETED);
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));

    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        ComunicadoId comunicadoId = new ComunicadoId();
        comunicadoId.setIdComunicado(jobExecution.getJobParameters().getLong("idComunicado"));
        comunicadoId.setEntidade(jobExecution.getJobParameters().getLong("entidade"));
        comunicadoId.setExercicio(jobExecution.getJobParameters().getLong("exercicio"));


        // Reads the id string that beforeJob stored, parsed as a UUID. If none was stored, the
        // closing notice is sent without a link.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);

        // Only COMPLETED and FAILED send a closing notice, linked to the start notice's id if one
        // was stored. Any other final status sends nothing.
        if(BatchStatus.COMPLETED.equals(jobExecution.getStatus())){
            notificacaoService.send("Comunicado Livro de Dívida Ativa - finalizado",
                    "Foi finalizada rotina de Comunicado Livro de Dívida Ativa",
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if(BatchStatus.FAILED.equals(jobExecution.getStatus())){
            notificacaoService.send("Comunicado Livro de Dívida Ativa - erro",
                    "Foi finalizada rotina de Comunicado Livro de Dívida Ativa com erro",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }

    }
}
