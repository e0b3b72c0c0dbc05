/*
 * Contract for sending notifications to one user or by broadcast, for emails and SMS, and for
 * counting a tenant's notifications by tenant id.
 */
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Email;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.gateway.dto.SMS;

import java.util.UUID;

@Deprecated
public interface NotificacaoClient {

    void send(Notificacao notificacao, UUID idUsuario);

    void sendBroadcast(Notificacao notificacao);

    void sendEmail(Email email);

    void sendEmailBroadcast(Email email);

    void sendSms(SMS sms);

    void sendSmsBroadcast(SMS sms);

    Long getTotalNotificacoes(String tenantId);
}
