/*
 * Lombok data carrier for an e-mail request: tenant, destination, recipients, subject and body.
 */
package br.com.ralronex.gateway.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An e-mail sent through the gateway notification service.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Email {

    private UUID tenantId;

    private DestinoNotificacao destino;

    /**
     * Starts empty with the no-argument constructor, so recipients can be added without a null
     * check; the all-arguments constructor may set it to null.
     */
    private List<String> destinatarios = new ArrayList<>();

    private String assunto;

    private String mensagem;
}
