/*
 * Maps the header and footer content of a document type for one period, stored as binary columns.
 * The key is DocumentoTipoOutrosId, made of the type and both period bounds, and toString and
 * equality use only that key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

@Getter
@Setter
@Entity
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Table(name = "TRIBDOCUMENTOTIPOOUTROS")
public class DocumentoTipoOutros implements EloEntity<DocumentoTipoOutrosId>, Serializable {

    @EmbeddedId
    private DocumentoTipoOutrosId id;

    /**
     * Raw bytes loaded lazily through Hibernate's BinaryType with a declared length of 4000;
     * rodape below is mapped the same way.
     */
    @Lob
    @Column(length = 4000, name = "cabecalho")
    @Basic(fetch = FetchType.LAZY)
    @Type(type ="org.hibernate.type.BinaryType")
    private byte[] cabecalho;

    @Lob
    @Column(length = 4000, name = "rodape")
    @Basic(fetch = FetchType.LAZY)
    @Type(type ="org.hibernate.type.BinaryType")
    private byte[] rodape;

    /**
     * Links the owning DocumentoTipo through MapsId so the key's type part comes from it;
     * JsonIgnore drops it from JSON output.
     */
    @MapsId("tipodocumento")
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    private DocumentoTipo tipoDocumento;

}
