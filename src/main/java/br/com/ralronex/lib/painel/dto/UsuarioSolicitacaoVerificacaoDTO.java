/*
 * Data holder for a verification request and the documents sent with it; Lombok @Data gives
 * accessors, equality and a string form over every field.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.lib.painel.dto.enums.StatusValidacacaoDocumento;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's request to have his registration level verified, with the documents he sent.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioSolicitacaoVerificacaoDTO {

    private UUID id;

    private UUID usuarioId;

    private Long nivel;

    private StatusValidacacaoDocumento status;

    private String observacao;

    /**
     * Starts as an empty list with the no-args constructor, but the all-args constructor or the
     * setter can still leave it null.
     */
    private List<UsuarioDocumentoDTO> documentos = new ArrayList<>();

    private LocalDateTime createdAt;

    private LocalDateTime updatedAt;
}
