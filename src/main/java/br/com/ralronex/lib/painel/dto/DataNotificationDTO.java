/*
 * Holds a notification as it is submitted, with message, detail and status required by bean
 * validation, and converts it into the NotificationDTO event. toNotification takes the target user
 * id from the caller. It replaces a missing id with a fresh random UUID and a missing username
 * with the caller's preferred username.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.console.dto.Modulo;

import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DataNotificationDTO {

  private UUID id;

  @NotNull
  private String message;

  @NotNull
  private String messageDetail;

  @NotNull
  private NotificationStatus status;

  private String link;

  private String type;

  private String username;

  private Modulo modulo;
  /**
   * Whether the notification is meant for the citizen portal rather than the staff.
   */
  private Boolean cidadao;

  /**
   * The module enum is carried as its toString() form, and a null module stays null.
   */
  public NotificationDTO toNotification(UUID userId, String preferredUsername) {
    return NotificationDTO.builder()
        .id(Optional.ofNullable(id).orElse(UUID.randomUUID()))
        .message(this.message)
        .messageDetail(this.messageDetail)
        .status(this.status)
        .link(this.link)
        .type(this.type)
        .userId(userId)
        .username(Optional.ofNullable(this.username).orElse(preferredUsername))
        .modulo(this.modulo != null ? this.modulo.toString() : null)
        .build();
  }

}
