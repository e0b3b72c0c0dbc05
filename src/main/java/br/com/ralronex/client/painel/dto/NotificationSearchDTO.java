/*
 * Holds one row of the user's notification search.
 */
package br.com.ralronex.client.painel.dto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Notificação do painel na pesquisa das notificações do usuário.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class NotificationSearchDTO {
    /**
     * Equality and hash code use only the id, so two rows with the same id are equal even when
     * their other fields differ.
     */
    @EqualsAndHashCode.Include
    private UUID id;
    private UUID userId;
    private String username;
    private String message;
    private String messageDetail;
    private String type;
    private NotificationStatus status;
    private String modulo;
    private String link;
    private LocalDateTime createdDate;
}
