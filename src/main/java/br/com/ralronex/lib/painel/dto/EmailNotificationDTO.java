/*
 * Carries an email notification as an outbox payload and UUID-keyed entity event, built via Lombok
 * and routed to the email topic by its aggregate type.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class EmailNotificationDTO implements Payload, EntityEvent<UUID> {

    private UUID id;

    @NotBlank
    private String assunto;

    @NotBlank
    private String emailBody;

    private RemetenteDTO remetente;

    @NotNull
    private UUID userId;

    /**
     * Returns a fixed constant, so every instance routes the same way whatever its fields hold.
     */
    public String getAggregateType() {
        return NotificationConstants.EMAIL_TOPIC;
    }

}
