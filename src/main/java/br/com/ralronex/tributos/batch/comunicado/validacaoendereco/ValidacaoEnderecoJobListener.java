/*
 * Reports the job's start and end to the notification service. The id of the start notification is
 * kept in the job execution context so that the final message can refer to it. Only COMPLETED and
 * FAILED end states send a final notification; any other status sends nothing after the start
 * message.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ValidacaoEnderecoJobListener extends JobExecutionListenerSupport {

    private static final String EXERCICIO = "exercicio";
    private static final String ID_COMUNICADO = "idComunicado";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    /**
     * Only exercicio and idComunicado are read here, to build the start message text.
     */
    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        Long idComunicado = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ID_COMUNICADO));

        Optional<UUID> notificacaoId = notificacaoService.send(
                "COMUNICADOS - Validação de Endereços iniciada",
                String.format("Foi iniciada a Validação de Endereços para o comunicado %d do exercicio: %d", idComunicado, exercicio),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED
        );

        // An empty result is stored as null. The UUID is kept as a String and parsed back in
        // afterJob, so both sides must use the same form.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    /**
     * The stored id is passed along as the id of the earlier notification, so the final message
     * refers to the start one.
     */
    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idComunicado = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ID_COMUNICADO));
        // A null entry, because no start id was returned, becomes an empty Optional instead of
        // failing on parse.
        Optional<UUID> notificacaoId = Optional.ofNullable((String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(UUID::fromString);

        // The two checks are separate ifs, but at most one can match a given status.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "COMUNICADOS - Validação de endereços finalizada com sucesso",
                    String.format("Os endereços do comunicado %d foram validados onde possível.", idComunicado),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED
            );
        }

        // The failure message does not include the comunicado id or the error detail.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "COMUNICADOS - Não foi possível validar os endereços.",
                    "Erro na validação de endereços",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED
            );
        }
    }

}
