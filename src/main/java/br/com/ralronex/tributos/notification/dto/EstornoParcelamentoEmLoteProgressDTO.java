/*
 * Holds one progress snapshot of a batch execution tied to an idGeracao, with Lombok-generated
 * accessors, builder and constructors, and records stepStartedAt beside updatedAt.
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
public class EstornoParcelamentoEmLoteProgressDTO implements Serializable {

    private Long executionId;
    private Long idGeracao;
    private String jobType;
    private NotificationStatus status;
    /**
     * As boxed Longs, the read, write and total counts stay null until set.
     */
    private Long readCount;
    private Long writeCount;
    private Long totalItems;
    private Long stepStartedAt;
    private Long updatedAt;
    private String mensagemErro;
}
