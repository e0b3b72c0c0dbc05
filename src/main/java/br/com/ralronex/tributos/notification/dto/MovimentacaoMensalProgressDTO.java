/*
 * Serializable progress snapshot for one job execution, with Lombok supplying accessors, equality,
 * toString, a builder, and both empty and all-fields constructors.
 */
package br.com.ralronex.tributos.notification.dto;

import br.com.ralronex.tributos.enums.NotificationStatus;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder(builderClassName = "MovimentacaoMensalProgressDTOBuilder")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MovimentacaoMensalProgressDTO implements Serializable {

   private Long executionId;

   private String jobType;

   private NotificationStatus status;

   private String stepAtual;

   private String stepStatus;

   /**
    * The counters and timestamps are boxed types, so any of them stays null when a builder or
    * setter leaves it unset.
    */
   private Integer stepNumero;

   private Integer completedSteps;

   private Integer totalSteps;

   private Long readCount;

   private Long writeCount;

   private Long totalItems;

   private Long stepStartedAt;

   private Long updatedAt;

   private String mensagemErro;
}
