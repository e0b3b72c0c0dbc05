/*
 * Posts notifications to the gateway through an injected RestTemplate, using the base URL from
 * GatewayProperties. Only send issues a request: it builds a JSON POST for one user, tags it with
 * the notification's tenant in a header, and turns 4xx failures into GatewayNotificationException.
 * The broadcast, email and SMS methods throw UnsupportedOperationException, and
 * getTotalNotificacoes returns null.
 */
package br.com.ralronex.gateway.client.service.impl;

import br.com.ralronex.gateway.client.config.GatewayProperties;
import br.com.ralronex.gateway.client.exceptions.GatewayNotificationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.Email;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.gateway.dto.SMS;

import java.net.URI;
import java.util.UUID;

import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class NotificacaoClientImpl implements NotificacaoClient {

    private final GatewayProperties gatewayProperties;
    private final RestTemplate restTemplate;

    public NotificacaoClientImpl(GatewayProperties gatewayProperties, RestTemplate restTemplate) {
        this.gatewayProperties = gatewayProperties;
        this.restTemplate = restTemplate;
    }

    @Override
    public void send(Notificacao notificacao, UUID idUsuario) {
        // The user id goes into the path via UUID.toString(), giving the base URL followed by
        // /notificacoes/usuario/ and the UUID; the "cidade" header needs a non-null tenant id or
        // this throws NullPointerException.
        RequestEntity<Notificacao> requestEntity = RequestEntity.post(URI.create(String.format("%s/notificacoes/usuario/%s", gatewayProperties.getUrl(), idUsuario)))
                .contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON)
                .header("cidade", notificacao.getTenantId().toString())
                .body(notificacao);

        try {
            // The response body is read as a plain Object and discarded, since the caller gets no
            // result.
            restTemplate.exchange(requestEntity, Object.class);
        } catch (HttpClientErrorException error) {
            throw new GatewayNotificationException("Erro ao enviar a notificação.", error);
        }
    }

    @Override
    public void sendBroadcast(Notificacao notificacao) {
        // Callers of the broadcast, email and SMS methods below get this unchecked exception at
        // runtime.
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public void sendEmail(Email email) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public void sendEmailBroadcast(Email email) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public void sendSms(SMS sms) {
        throw new UnsupportedOperationException("Método não implementado ainda");

    }

    @Override
    public void sendSmsBroadcast(SMS sms) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public Long getTotalNotificacoes(String tenantId) {
        // Callers must handle a null result, which they get for every tenant id.
        return null;
    }
}
