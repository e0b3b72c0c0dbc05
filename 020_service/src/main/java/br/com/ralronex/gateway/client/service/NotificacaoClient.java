/*
 * Sends notifications, emails and SMS messages, each either to a single target or as a broadcast,
 * and returns a notification count for a tenant string.
 */
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Email;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.gateway.dto.SMS;

import java.util.UUID;

public interface NotificacaoClient {

    /**
     * The targeted variant takes the recipient user's UUID alongside the notification.
     */
    void send(Notificacao notificacao, UUID userId);

    void sendBroadcast(Notificacao notificacao);

    void sendEmail(Email email);

    void sendEmailBroadcast(Email email);

    void sendSms(SMS sms);

    void sendSmsBroadcast(SMS sms);

    Long getTotalNotificacoes(String tenant);
}
