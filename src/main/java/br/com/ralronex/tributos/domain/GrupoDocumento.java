/*
 * JPA entity for a document group stored in TRIBDOCUMENTOGRUPO, linking a validated description
 * and a per-exercise sequencing flag to a set of document types through a join table. Lombok
 * generates the accessors, toString and equality.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality uses only id, so two unsaved instances with null ids compare equal.
 */
@Getter
@Setter
@ToString(exclude = "tiposDocumento")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBDOCUMENTOGRUPO")
public class GrupoDocumento implements EloEntity<Long> {

    /**
     * The primary key lives in column grupodocumento, the same name the join table uses to point
     * back to this group.
     */
    @Id
    @Caption("Grupo Documento")
    @Column(name = "grupodocumento")
    @EloSequence(sequenceName = "S_GRUPODOCUMENTO_ID")
    private Long id;

    /**
     * NotBlank rejects null, empty and whitespace-only text, while the column caps the stored text
     * at 60 characters.
     */
    @NotBlank
    @Column(length = 60)
    private String descricao;

    /**
     * New instances default to TRUE. The value is persisted as a string through
     * BooleanToStringConverter.
     */
    @NotNull
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Sequência por Exercício")
    private Boolean sequenciaPorExercicio = Boolean.TRUE;

    /**
     * Lazy fetch loads this list only on first access, which needs an open persistence context;
     * toString leaves it out so printing a group never triggers that load.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "tribdocumentogrupotipo",
            joinColumns = @JoinColumn(name = "grupodocumento", insertable = false, updatable = false),
            inverseJoinColumns = @JoinColumn(name = "tipodocumento"))
    private List<DocumentoTipo> tiposDocumento;
}
