/*
 * Request body with a new situation for a document, plus an optional note and user name.
 */
package br.com.ralronex.tributos.dto.documento;

import br.com.ralronex.tributos.domain.SituacaoDocumento;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SituacaoDocumentoDTO {

    /**
     * Validation rejects a null situation, and the message refers to cancellation.
     */
    @NotNull(message = "Situação é obrigatória no cancelamento do Documento")
    private SituacaoDocumento situacao;

    private String observacao;
    private String usuario;

}
