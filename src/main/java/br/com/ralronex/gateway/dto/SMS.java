/*
 * Lombok data carrier for an SMS, holding phone numbers and a message instead of recipients and a
 * subject.
 */
package br.com.ralronex.gateway.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An SMS sent through the gateway notification service.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SMS {

    private UUID tenantId;

    private DestinoNotificacao destino;

    /**
     * Empty by default through the no-argument constructor; the all-arguments constructor takes
     * whatever list it is given.
     */
    private List<String> telefones = new ArrayList<>();

    private String mensagem;
}
