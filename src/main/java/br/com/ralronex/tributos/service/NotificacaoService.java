/*
 * Builds a notification record and publishes it through an optional Feign client, returning the
 * notification id so a later call can reuse it. The three send overloads differ only in where the
 * username, link, type and citizen flag come from: a batch job, an async task, or explicit caller
 * values. Every send catches any exception, including a missing client, logs it, and returns an
 * empty Optional instead of throwing. getNotificacaoIdFromJobContext turns a stored context value
 * back into the UUID that a later send can pass as notificationId.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.client.painel.feign.NotificationFeign;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.DataNotificationDTO;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class NotificacaoService {

    /**
     * Empty when no NotificationFeign bean is available; sends then fail inside
     * getNotificationFeign and return an empty Optional.
     */
    private final Optional<NotificationFeign> notificationFeign;


    public Optional<UUID> send(String title, String detail, JobExecution jobExecution, Optional<UUID> notificationId, NotificationStatus status) {
        try {
            // Reuses the caller's id when present, otherwise generates a new one, so passing the
            // id returned by an earlier send publishes under that same id.
            UUID id = notificationId.orElse(UUID.randomUUID());

            DataNotificationDTO notification = new DataNotificationDTO();
            notification.setId(id);
            notification.setUsername(SecurityUtils.getUserAise());
            notification.setMessage(title);
            // A null detail falls back to the title, so title "Lote concluído" with detail null
            // sends that text as both message and detail.
            notification.setMessageDetail(Optional.ofNullable(detail).orElse(title));
            notification.setStatus(status);
            // The link filters the task screen by the batch job id; job id 42 gives a link ending
            // in instanceId_Igual=42.
            notification.setLink(String.format("/tributos/tarefas?tipoFiltro=LOTE&filters==instanceId_Igual=%d", jobExecution.getJobId()));
            notification.setType("Lote");
            notification.setModulo(Modulo.OXY_TRIBUTOS);
            notification.setCidadao(Boolean.FALSE);

            this.getNotificationFeign().publishMessage(notification);
            return Optional.of(notification.getId());
        } catch (Exception e) {
            log.error("Erro ao enviar notificação para o usuário ", e);
        }

        return Optional.empty();
    }

    public Optional<UUID> send(String title, String detail, TarefaAssincrona tarefa, Optional<UUID> notificationId, UserSecurityDTO userSecurityDTO, NotificationStatus status) {
        try {
            UUID id = notificationId.orElse(UUID.randomUUID());

            DataNotificationDTO notification = new DataNotificationDTO();
            notification.setId(id);
            // The task owner's preferred username wins; the security context user is used only
            // when that username is null. A null userSecurityDTO ends in the catch block and an
            // empty result.
            notification.setUsername(Optional.ofNullable(userSecurityDTO.getPreferredUsername())
                    .orElse(SecurityUtils.getUserAise()));
            notification.setMessage(title);
            notification.setMessageDetail(Optional.ofNullable(detail).orElse(title));
            notification.setStatus(status);
            // Filters the task screen by the task id, for example id 7 gives id_Igual=7.
            notification.setLink(String.format("/tributos/tarefas?tipoFiltro=TAREFA&filters==id_Igual=%d", tarefa.getId()));
            notification.setType("Notificação");
            // This call replaces the value set just above, so the published type is "Tarefa".
            notification.setType("Tarefa");
            notification.setModulo(Modulo.OXY_TRIBUTOS);
            notification.setCidadao(Boolean.FALSE);

            this.getNotificationFeign().publishMessage(notification);
            return Optional.of(notification.getId());
        } catch (Exception e) {
            log.error("Erro ao enviar notificação para o usuário ", e);
        }

        return Optional.empty();
    }

    /**
     * The caller supplies username, link and citizen flag unchanged; only the type "Lote" and the
     * module are fixed here.
     */
    public Optional<UUID> send(String title, String detail, String username, Optional<UUID> notificationId, NotificationStatus status, Boolean cidadao, String link) {
        try {
            UUID id = notificationId.orElse(UUID.randomUUID());

            DataNotificationDTO notification = new DataNotificationDTO();
            notification.setId(id);
            notification.setUsername(username);
            notification.setMessage(title);
            notification.setMessageDetail(Optional.ofNullable(detail).orElse(title));
            notification.setStatus(status);
            notification.setLink(link);
            notification.setType("Lote");
            notification.setModulo(Modulo.OXY_TRIBUTOS);
            notification.setCidadao(cidadao);

            this.getNotificationFeign().publishMessage(notification);
            return Optional.of(notification.getId());
        } catch (Exception e) {
            log.error("Erro ao enviar notificação para o usuário ", e);
        }

        return Optional.empty();
    }


    private NotificationFeign getNotificationFeign() {
        // Throws a validation exception when the client is absent; the send methods catch it.
        return this.notificationFeign.orElseThrow(() -> new EloValidationException("O feign de notificação não está disponível no ambiente onpremise"));
    }

    /**
     * A null value yields an empty Optional; any other object must have a toString in UUID form,
     * otherwise UUID.fromString throws IllegalArgumentException, which is not caught here.
     */
    public Optional<UUID> getNotificacaoIdFromJobContext(Object idNotificacao) {
        if (Objects.nonNull(idNotificacao)) {
            return Optional.of(UUID.fromString(idNotificacao.toString()));
        }
        return Optional.empty();
    }
}
