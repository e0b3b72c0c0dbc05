/*
 * Combines a document type with an optional user permission record for it into one flat object
 * whose accessors, equals and toString come from Lombok's @Data.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;

import java.util.Objects;

import lombok.Data;

@Data
public class DocumentoTipoUsuarioDTO {

    private Long tipoDocumento;
    private String descricao;
    private Boolean altera;
    private Boolean insere;
    private Boolean cancela;
    private Boolean imprime;
    
    /**
     * The document type must be non-null because its id and description are read first; a null
     * permission record leaves all four flags null rather than false.
     */
    public DocumentoTipoUsuarioDTO(DocumentoTipo documentoTipo, DocumentoTipoUsuario documentoTipoUsuario) {
        tipoDocumento = documentoTipo.getId();
        descricao = documentoTipo.getDescricao();
        if (Objects.nonNull(documentoTipoUsuario)) {
            altera = documentoTipoUsuario.getAlterar();
            insere = documentoTipoUsuario.getInserir();
            cancela = documentoTipoUsuario.getCancelar();
            imprime = documentoTipoUsuario.getImprimir();
        }
    }

}
