/*
 * Data holder for one validation document; Lombok @Data gives accessors, equality over every field
 * and a string form, and the all-args constructor takes the fields in declared order.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.lib.painel.dto.enums.StatusValidacacaoDocumento;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A document a user sent to the painel to have his registration level validated.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioDocumentoDTO {

    private UUID id;

    private UUID usuarioId;

    private UUID solicitacaoId;

    private DocumentoValidacaoNivelDTO documentoValidacaoNivel;

    private String numero;

    private LocalDate emitidoEm;

    private String nomeArquivo;

    /**
     * Review state of this single document, kept apart from the status of the verification request
     * it belongs to.
     */
    private StatusValidacacaoDocumento status;

    private String observacao;

    private LocalDateTime createdAt;

    private LocalDateTime updatedAt;
}
