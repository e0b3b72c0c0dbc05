/*
 * JPA entity for a type of contencioso stored in TRIBTIPOCONTENCIOSO. It holds an active flag,
 * whether the type emits a document or generates a protocol, several partial and automatic
 * cancellation switches, and lazily loaded links to a protocol subject and a document type. Only
 * the id takes part in equality and toString.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.protocolo.Assunto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * With only id included, two instances with the same id are equal whatever their other fields
 * hold, and two unsaved instances with null ids are also equal. Keeping the lazy associations out
 * of toString means printing an entity never loads them.
 */
@Entity
@Table(name = "TRIBTIPOCONTENCIOSO")
@ToString(onlyExplicitlyIncluded = true) @EqualsAndHashCode(onlyExplicitlyIncluded = true) @NoArgsConstructor
@Getter @Setter
public class TipoContencioso implements EloEntity<Long>, Serializable {

    /**
     * The primary key is stored in column tipoContencioso and its value comes from the sequence
     * named in EloSequence.
     */
    @Id
    @Column(name = "tipoContencioso")
    @EloSequence(sequenceName = "S05CDSTIPOCONTENCIOSO")
    @ToString.Include @EqualsAndHashCode.Include
    private Long id;

    /**
     * Bean Validation rejects a null description, and the column holds at most 60 characters.
     */
    @NotNull(message = "Descrição é obrigatória")
    @Column(length = 60)
    private String descricao;

    /**
     * Each Boolean flag in this entity is stored as text through BooleanToStringConverter, not as
     * a native boolean column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ativo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean emiteDocumento;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean geraProtocolo;

    /**
     * Joins on the assunto column of the subject's table. Because the fetch is lazy, the subject
     * is only loaded when it is first accessed, which needs an open persistence context.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(referencedColumnName = "assunto")
    private Assunto assuntoProtocolo;

    /**
     * Joins on the tipodocumento column and is loaded lazily, like the protocol subject.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(referencedColumnName = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelamentoParcial;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelamentoAutomatico;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelamentoParcialRecAdm;

    /**
     * Explicitly mapped to a shortened column name. New instances start with FALSE, which the
     * no-args constructor keeps, and a value loaded from the database replaces it.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "habilitadefcontenciosoparcial")
    private Boolean habilitaDeferimentoContenciosoParcial = Boolean.FALSE;
}
