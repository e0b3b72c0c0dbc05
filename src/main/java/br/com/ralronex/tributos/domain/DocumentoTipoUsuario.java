/*
 * Maps the permission flags one Usuario holds on one DocumentoTipo, keyed by
 * DocumentoTipoUsuarioId, whose parts are filled from both associations through MapsId.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Table(name = "TRIBDOCUMENTOTIPOUSUARIO")
public class DocumentoTipoUsuario implements EloEntity<DocumentoTipoUsuarioId>, Serializable {

    @EmbeddedId
    private DocumentoTipoUsuarioId id;

    /**
     * Each flag is false on a newly constructed instance until set.
     */
    private Boolean alterar = false;
    private Boolean inserir = false;
    private Boolean cancelar = false;
    private Boolean imprimir = false;
    private Boolean reativar = false;

    /**
     * The tipodocumento join column also supplies the key's tipoDocumento part through MapsId.
     */
    @ManyToOne
    @MapsId("tipoDocumento")
    @JoinColumn(name = "tipodocumento")
    private DocumentoTipo documentoTipo;

    @ManyToOne
    @MapsId("usuario")
    private Usuario usuario;

}
