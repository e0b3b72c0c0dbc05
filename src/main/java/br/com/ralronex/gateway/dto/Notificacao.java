package br.com.ralronex.gateway.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A notification sent to users through the gateway; the tenant goes in the "cidade" header.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Notificacao {

    private UUID tenantId;

    private DestinoNotificacao destino;

    private String titulo;

    private String mensagem;

    private String link;
}
