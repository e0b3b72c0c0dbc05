/*
 * Serializable message with a progress value and status. Unlike its sibling DTOs it declares no
 * no-argument constructor, only the Lombok builder and accessors.
 */
package br.com.ralronex.tributos.notification.dto;

import br.com.ralronex.tributos.enums.NotificationStatus;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Builder(builderClassName = "StepStatusDTOBuilder")
@Data
public class StepStatusDTO implements Serializable {

   private String message;

   private Integer progresso;

   private NotificationStatus status;

}
