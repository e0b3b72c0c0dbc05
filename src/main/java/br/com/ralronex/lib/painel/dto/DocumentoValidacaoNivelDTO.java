/*
 * Holds one document validation level as a mutable Lombok data object.
 */
package br.com.ralronex.lib.painel.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DocumentoValidacaoNivelDTO {

    /**
     * Field order sets the all-args constructor's parameter order, so reordering fields breaks
     * positional callers.
     */
    private UUID id;

    private Boolean obrigatorio;

    private Boolean ativo;

    private String descricao;

    private String documentoSolicitado;

    private Boolean possuiNumero;

    private Boolean possuiEmitidoEm;

    private LocalDateTime createdAt;

    private LocalDateTime updatedAt;
}
