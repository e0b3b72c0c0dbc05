/*
 * Embeddable composite key of entity, document type and user, whose Lombok-generated equals and
 * hashCode let JPA compare key instances by value.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class DocumentoTipoUsuarioId implements Serializable {

    private Long entidade;

    private Long tipoDocumento;

    private String usuario;

    /**
     * Builds a key through the setters; any null argument is stored as given.
     */
    public static DocumentoTipoUsuarioId of(Long entidade, Long tipoDocumento, String usuario) {
        DocumentoTipoUsuarioId id = new DocumentoTipoUsuarioId();
        id.setEntidade(entidade);
        id.setTipoDocumento(tipoDocumento);
        id.setUsuario(usuario);
        return id;
    }
}
