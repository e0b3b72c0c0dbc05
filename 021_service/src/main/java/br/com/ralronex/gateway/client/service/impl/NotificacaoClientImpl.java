/*
 * Sends notifications to a user through the gateway's HTTP API. It uses a RestTemplate and takes
 * the base address from GatewayProperties. The send method builds a JSON POST request, executes
 * it, and turns client-error responses into GatewayNotificationException.
 */
package br.com.ralronex.gateway.client.service.impl;

import br.com.ralronex.gateway.client.config.GatewayProperties;
import br.com.ralronex.gateway.client.exceptions.GatewayNotificationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.Email;
import br.com.ralronex.gateway.dto.Notificacao;

import java.net.URI;
import java.util.UUID;

import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class NotificacaoClientImpl implements NotificacaoClient {
    private final GatewayProperties gatewayProperties;
    private final RestTemplate restTemplate;

    public NotificacaoClientImpl(
        final GatewayProperties gatewayProperties,
        final RestTemplate restTemplate
    ) {
        this.gatewayProperties = gatewayProperties;
        this.restTemplate = restTemplate;
    }

    @Override
    public void send(
        final Notificacao notificacao,
        final UUID userId
    ) {
        final RequestEntity<Notificacao> request = RequestEntity
            .post(URI.create(String.format("%s/notificacoes/usuario/%s", gatewayProperties.getUrl(), userId)))
            .contentType(MediaType.APPLICATION_JSON)
            .accept(MediaType.APPLICATION_JSON)
            .header("cidade", notificacao.getTenantId().toString())
            .body(notificacao);

        try {
            // The response body is read as Object and then discarded. Only 4xx errors
            // (HttpClientErrorException) are wrapped, and any other exception propagates
            // unchanged.
            restTemplate.exchange(request, Object.class);
        } catch (final HttpClientErrorException error) {
            throw new GatewayNotificationException("Erro ao enviar a notificação.", error);
        }
    }

    @Override
    public void sendBroadcast(final Notificacao notificacao) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public void sendEmail(final Email mensagemEmail) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public void sendEmailBroadcast(final Email mensagemEmail) {
        throw new UnsupportedOperationException("Método não implementado ainda");
    }

    @Override
    public Long getTotalNotificacoes(String tenantId) {
        return null;
    }
}
