/*
 * JPA entity for TRIBDOCUMENTOFINALIDADE rows: a purpose that a document of one DocumentoTipo may
 * carry, scoped by entidade and exercício, with an active flag and a validity given as a date or a
 * day count. The static factory builds one from screen data, and merge copies only the editable
 * fields onto an already loaded row, so key, sequence and type are set once.
 */
package br.com.ralronex.tributos.domain;

import java.time.LocalDate;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DocumentoFinalidadeDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Purpose (finalidade) that may be given on a document of a kind.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(exclude = "tipoDocumento")
@Entity
@Table(name = "TRIBDOCUMENTOFINALIDADE")
public class DocumentoFinalidade implements EloEntity<Long>, Serializable {

    /**
     * Key column idkey, numbered through the S_TRIBDOCUMENTOFINALIDADE_ID sequence named on
     * EloSequence when not given.
     */
    @Id
    @EloSequence(sequenceName = "S_TRIBDOCUMENTOFINALIDADE_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    @Caption("Entidade")
    private Long entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Caption("Sequência")
    private Long sequencia;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Mapped through BooleanToStringConverter; a new instance starts active.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = true;

    /**
     * Lazy link to the document type, kept out of JSON, the metamodel and toString, so printing or
     * serializing a finalidade does not load its type.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    private LocalDate validadeData;

    private Integer validadeDia;

    /**
     * A finalidade of the document type, built from the screen's data for the entidade of the
     * given tributação (sequence left for the caller when new).
     */
    public static DocumentoFinalidade from(DocumentoFinalidadeDTO dto, EntidadeTributacao entidadeTributacao,
                                           DocumentoTipo documentoTipo) {
        DocumentoFinalidade finalidade = new DocumentoFinalidade();
        // A null id from the DTO leaves the row new, so the sequence numbers it.
        finalidade.setId(dto.getId());
        finalidade.setEntidade(entidadeTributacao.getEntidade().getId());
        // A DTO with no exercício falls back to the exercício of the tributação.
        finalidade.setExercicio(dto.getExercicio() != null ? dto.getExercicio() : entidadeTributacao.getExercicio());
        finalidade.setDescricao(dto.getDescricao());
        // A null flag counts as active: null gives true, FALSE gives false, TRUE gives true.
        finalidade.setAtivo(dto.getAtivo() == null || dto.getAtivo());
        finalidade.setValidadeDia(dto.getValidadeDia());
        finalidade.setValidadeData(dto.getValidadeData());
        finalidade.setTipoDocumento(documentoTipo);
        return finalidade;
    }

    /**
     * Copies the editable fields of the other finalidade; key, sequence and type stay.
     */
    public void merge(DocumentoFinalidade other) {
        this.setDescricao(other.getDescricao());
        // Copied as it stands, so a null flag on the other finalidade clears this one; unlike
        // from, there is no default to true here.
        this.setAtivo(other.getAtivo());
        this.setValidadeDia(other.getValidadeDia());
        this.setValidadeData(other.getValidadeData());
    }
}
