/*
 * Brackets each run of the job. beforeJob links the target Comunicado to this job execution and
 * sends a start notification, and afterJob sends a completion or failure notification. The start
 * notification's id travels between the two callbacks in the job execution context, so afterJob
 * can pass it back to NotificacaoService.
 */
package br.com.ralronex.tributos.batch.comunicado.geracaocda;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

import static java.util.Objects.requireNonNull;

@Component
@RequiredArgsConstructor
public class ComunicadoGeracaoCdaJobListener extends JobExecutionListenerSupport {

    /**
     * Despite its value, this key holds the start notification id as a string in the job execution
     * context. It does not hold the lote id from the job parameters.
     */
    private final static String ID_LOTE_SIMULACAO = "idLoteSimulacao";

    private final NotificacaoService notificacaoService;
    private final ComunicadoRepository comunicadoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        ComunicadoId comunicadoId = new ComunicadoId();
        requireNonNull(jobExecution.getJobParameters());
        comunicadoId.setEntidade(jobExecution.getJobParameters().getLong("entidade"));
        comunicadoId.setExercicio(jobExecution.getJobParameters().getLong("exercicioComunicado"));
        comunicadoId.setIdComunicado(jobExecution.getJobParameters().getLong("idComunicado"));
        // The Comunicado is loaded by its three key parameters and saved with a reference to this
        // BatchJobExecution, before the step starts.
        Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
        comunicado.setBatchJobExecutionComunicado(BatchJobExecution.of(jobExecution));
        comunicadoRepository.save(comunicado);

        // The message shows idComunicado/exercicio, for example 12/7 for idComunicado 12 and
        // exercicioComunicado 7. An empty Optional fills the slot where afterJob later passes the
        // id returned here.
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Comunicado Geração de CDA - iniciada",
                String.format("Foi iniciada a rotina de comunicado de geração de cda %d/%d", comunicadoId.getIdComunicado(), comunicadoId.getExercicio()),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);
        // The id is stored as a string, so afterJob has to parse it back with UUID.fromString.
        jobExecution.getExecutionContext().put(ID_LOTE_SIMULACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idComunicado = jobExecution.getJobParameters().getLong("idComunicado");
        Long exercicioComunicado = jobExecution.getJobParameters().getLong("exercicioComunicado");
        // The notification id is empty if beforeJob stored no notification id.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_LOTE_SIMULACAO)).map(id -> UUID.fromString(id.toString()));
        // Only COMPLETED and FAILED send a notification. Any other final status, such as STOPPED,
        // ends the run without one.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Comunicado Geração de CDA- finalizado com sucesso",
                    String.format("Os dados referentes ao Comunicado a partir da Geração de CDA foram gerados com sucesso. %d/%d", idComunicado, exercicioComunicado),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Comunicado Geração de CDA - finalizado com erro",
                    String.format("Ocorreu um erro ao gerar os dados referentes ao Comunicado a partir da Geração de CDA. %d/%d", idComunicado, exercicioComunicado),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
        }
    }
}
