/*
 * Serializable progress snapshot with the same fields as the other progress DTO plus
 * idCancelamento; Lombok generates accessors, equals/hashCode, a builder and both constructors.
 */
package br.com.ralronex.tributos.notification.dto;

import br.com.ralronex.tributos.enums.NotificationStatus;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CancelamentoBoletoEmLoteProgressDTO implements Serializable {
    private Long executionId;
    private Long idCancelamento;
    private String jobType;
    private NotificationStatus status;
    /**
     * Boxed Long counts and timestamps stay null when the builder never sets them.
     */
    private Long readCount;
    private Long writeCount;
    private Long totalItems;
    private Long stepStartedAt;
    private Long updatedAt;
    private String mensagemErro;
}
