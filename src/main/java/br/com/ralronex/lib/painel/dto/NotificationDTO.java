/*
 * Notification event that serves as both an outbox EntityEvent keyed by UUID and a Payload, built
 * through the Lombok builder.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NotificationDTO implements EntityEvent<UUID>, Payload {
  public static final String NOTIFICATION_TOPIC = "NOTIFICATION_TOPIC";
  public static final String NOTIFICATION_QUEUE = "NOTIFICATION_QUEUE";

  private UUID id;

  private UUID userId;

  @NonNull
  private String username;

  @NonNull
  private String message;

  @NonNull
  private String messageDetail;

  @NonNull
  private String type;

  @NonNull
  private NotificationStatus status;

  @NonNull
  private String modulo;

  private String link;

  /**
   * Returns the same constant for every instance, so all notifications share one aggregate type.
   */
  public String getAggregateType() {
    return NOTIFICATION_TOPIC;
  }

}
