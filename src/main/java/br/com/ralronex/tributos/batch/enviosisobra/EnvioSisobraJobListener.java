/*
 * Reports the lifecycle of a Sisobra send job through notifications. When the job fails or is
 * stopped, it also moves the job's documents still in PROCESSANDO to ERRO so they can be sent
 * again. beforeJob sends a STARTED notification and stores its id in the job execution context,
 * and afterJob reads that id back so the final notification refers to the same one. Class-level
 * @Transactional runs each listener call, including the situation update, inside a transaction.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.TipoDocumento;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Slf4j
@Transactional
public class EnvioSisobraJobListener extends JobExecutionListenerSupport {

    /**
     * Key under which the start notification id travels from beforeJob to afterJob in the job
     * execution context.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final SisObraAlvaraRepository   alvaraRepository;
    private final SisObraHabiteseRepository habiteseRepository;
    private final NotificacaoService        notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution)
    {
        super.beforeJob(jobExecution);

        Optional<UUID> notifId = notificacaoService.send(
            "Envio Sisobra iniciado",
            String.format("Tarefa de envio %s iniciada.", descricaoTipo(jobExecution)),
            jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // Stored as a string, or as null when send returned no id. afterJob then passes that value
        // to getNotificacaoIdFromJobContext.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notifId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution)
    {
        super.afterJob(jobExecution);

        Optional<UUID> notifId = notificacaoService.getNotificacaoIdFromJobContext(
            jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // A completed job only gets the finished notification, and its documents are left
        // untouched.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                "Envio Sisobra finalizado",
                String.format("Tarefa de envio %s finalizada.", descricaoTipo(jobExecution)),
                jobExecution, notifId, NotificationStatus.COMPLETED);
            return;
        }

        // STOPPED is handled like FAILED except for the message. Any other status, such as
        // ABANDONED, sends nothing here.
        boolean pausadoManualmente = BatchStatus.STOPPED.equals(jobExecution.getStatus());

        if (BatchStatus.FAILED.equals(jobExecution.getStatus()) || pausadoManualmente) {
            // 1. Monta a mensagem de erro/pausa
            String mensagem = pausadoManualmente
                              ? "Envio pausado manualmente."
                              : resolverMensagemErro(jobExecution);
            // 2. Reverte os documentos que ficaram como PROCESSANDO para ERRO, liberando-os para reprocessamento
            List<Long> ids = parseIds(jobExecution.getJobParameters().getString("documentIds"));
            String tipoDocumento = jobExecution.getJobParameters().getString("tipoDocumento");
            // Runs before the FAILED notification, so an exception during the reset means no
            // failure notification is sent.
            resetarProcessando(ids, tipoDocumento);
            notificacaoService.send("Erro no Envio Sisobra", mensagem, jobExecution,
                                    notifId, NotificationStatus.FAILED);
        }
    }

    // ------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------

    private String descricaoTipo(JobExecution jobExecution)
    {
        String tipoDocumento = jobExecution.getJobParameters().getString("tipoDocumento");

        if (tipoDocumento == null) {
            return "desconhecido";
        }

        // valueOf throws for a value that is not a TipoDocumento constant. Any constant other than
        // ALVARA is described as habite-se.
        return TipoDocumento.ALVARA == TipoDocumento.valueOf(tipoDocumento) ? "de Alvará" : "de Habite-se";
    }

    private void resetarProcessando(List<Long> ids, String tipoDocumento)
    {
        // Nothing is reset without ids or a type. For example, a blank documentIds parameter
        // parses to an empty list.
        if (ids.isEmpty() || tipoDocumento == null) {
            return;
        }

        List<SituacaoEnvioSisobra> processando = List.of(SituacaoEnvioSisobra.PROCESSANDO);

        if (TipoDocumento.ALVARA == TipoDocumento.valueOf(tipoDocumento)) {
            alvaraRepository.updateSituacaoEnvioByIdsAndSituacaoIn(ids, SituacaoEnvioSisobra.ERRO, processando);
        }

        // Separate checks rather than else, so only the repository that matches tipoDocumento is
        // updated.
        if (TipoDocumento.HABITE_SE == TipoDocumento.valueOf(tipoDocumento)) {
            habiteseRepository.updateSituacaoEnvioByIdsAndSituacaoIn(ids, SituacaoEnvioSisobra.ERRO, processando);
        }
    }

    private String resolverMensagemErro(JobExecution jobExecution)
    {
        // Um step que leu itens mas não escreveu nenhum indica que o writer falhou ao salvar
        // o resultado do Sisobra — o envio pode ter ocorrido mesmo assim.
        boolean falhouNoWriter = jobExecution.getStepExecutions().stream()
                                                                 .anyMatch(stepExecution -> stepExecution.getWriteCount() == 0 && stepExecution.getReadCount() > 0);
        if (falhouNoWriter) {
            return "Houve problemas ao salvar a resposta do Sisobra. " +
                   "Utilize o botão 'Consultar na Receita' para verificar o status real.";
        }

        // Otherwise the message of the first failure exception with a non-null message is used.
        // The fixed fallback applies when there are no such exceptions.
        return jobExecution.getAllFailureExceptions().stream()
                           .map(Throwable::getMessage)
                           .filter(Objects::nonNull)
                           .findFirst()
                           .orElse("Erro desconhecido no processamento do Envio Sisobra.");
    }

    private List<Long> parseIds(String ids)
    {
        // Unlike the readers, a null or blank value gives an empty list instead of throwing. A
        // malformed id still throws NumberFormatException.
        if (ids == null || ids.isBlank()) {
            return List.of();
        }

        return Arrays.stream(ids.split(","))
                     .map(String::trim)
                     .map(Long::parseLong)
                     .toList();
    }
}
