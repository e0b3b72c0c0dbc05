/*
 * Stores a binary header and footer, a description, a default flag and a validity period for one
 * DocumentoTipo under a four-part embedded key. The tipoDocumento part of the key is taken from
 * the DocumentoTipo relation through MapsId. merge copies the editable fields from another
 * instance onto this one and keeps the key and the relation.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash use only id. toString leaves out the lazy tipoDocumento
 * and both byte arrays.
 */
@Entity
@Table(name = "TRIBDOCUMENTOTEXTO")
@Getter
@Setter
@ToString(exclude = {"tipoDocumento", "cabecalho", "rodape"})
@EqualsAndHashCode(of = "id")
public class DocumentoTexto implements EloEntity<DocumentoTextoId>, Serializable {

    @EmbeddedId
    @AttributeOverrides({
            // Each key field is mapped to an explicit lower-case, non-null column.
            @AttributeOverride(name = "entidade", column = @Column(name = "entidade", nullable = false)),
            @AttributeOverride(name = "exercicio", column = @Column(name = "exercicio", nullable = false)),
            @AttributeOverride(name = "tipoDocumento", column = @Column(name = "tipodocumento", nullable = false)),
            @AttributeOverride(name = "sequencia", column = @Column(name = "sequencia", nullable = false))
    })
    private DocumentoTextoId id;
    // MapsId makes id.tipoDocumento follow this DocumentoTipo's primary key, and optional=false
    // requires one. Set the relation, not only the key field, before persisting.
    @MapsId("tipoDocumento")
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tipodocumento", nullable = false)
    private DocumentoTipo tipoDocumento;
    @Length(max = 50)
    private String descricao;
    // Loaded lazily and mapped as binary up to 4000 bytes, and rodape is mapped the same way.
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "cabecalho", length = 4000)
    @Type(type = "org.hibernate.type.BinaryType")
    private byte[] cabecalho;
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Type(type = "org.hibernate.type.BinaryType")
    @Column(name = "rodape", length = 4000)
    private byte[] rodape;
    private Boolean padrao;
    @Length(max = 2000)
    private String observacao;
    @Column(name = "periodoinicial")
    private LocalDate periodoInicial;
    @Column(name = "periodofinal")
    private LocalDate periodoFinal;

    public DocumentoTexto() {
        //JPA
    }

    // Overwrites every non-key field with other's values, nulls included, and keeps id and
    // tipoDocumento. A null other leaves this unchanged. The byte arrays become shared references
    // rather than copies. Returns this so calls can be chained.
    public DocumentoTexto merge(final DocumentoTexto other) {
        if (other == null) {
            return this;
        }

        this.setDescricao(other.getDescricao());
        this.setCabecalho(other.getCabecalho());
        this.setRodape(other.getRodape());
        // Only TRUE stays true, so if other.padrao is null, false is stored rather than null.
        this.setPadrao(Boolean.TRUE.equals(other.getPadrao()));
        this.setObservacao(other.getObservacao());
        this.setPeriodoInicial(other.getPeriodoInicial());
        this.setPeriodoFinal(other.getPeriodoFinal());
        return this;
    }
}
