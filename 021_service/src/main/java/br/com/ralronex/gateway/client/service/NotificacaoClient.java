/*
 * Contract for sending notifications and emails to one user or as a broadcast, and for counting
 * notifications per tenant id.
 */
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Email;
import br.com.ralronex.gateway.dto.Notificacao;

import java.util.UUID;

@Deprecated
public interface NotificacaoClient {

    void send(Notificacao notificacao, UUID userId);

    void sendBroadcast(Notificacao notificacao);

    void sendEmail(Email email);

    void sendEmailBroadcast(Email email);

    Long getTotalNotificacoes(String tenantId);
}
