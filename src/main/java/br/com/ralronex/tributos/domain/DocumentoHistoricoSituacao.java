/*
 * Records one entry in a document's status history: the owning document, the status it held
 * before, the date, the user and an optional note, persisted as a JPA entity.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Entity
@Setter
@EqualsAndHashCode(of = "id")
@ToString(exclude = "documento")
@Table(name = "TRIBDOCUMENTOHISTORICOSITUACAO")
@NoArgsConstructor
public class DocumentoHistoricoSituacao implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S05IDDOCHISTORICOSITUACAO through the project's EloSequence
     * annotation, and equals and hashCode use only this id.
     */
    @Id
    @EloSequence(sequenceName = "S05IDDOCHISTORICOSITUACAO")
    @Column(name = "iddocumentohistoricosituacao")
    private Long id;

    /**
     * Lazy link to the owning document by its four key columns. It is hidden from JSON and left
     * out of toString, so printing an entry does not load the document.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento"),
            @JoinColumn(name = "documento", referencedColumnName = "documento")})
    private Documento documento;

    /**
     * Status the document held before this change, looked up by idsituacaodocumento and loaded
     * eagerly as a default ManyToOne. It has no NotNull, so it may be absent.
     */
    @ManyToOne
    @JoinColumn(name = "situacaoanterior", referencedColumnName = "idsituacaodocumento")
    private SituacaoDocumento situacaoAnterior;

    @NotNull(message = "Data é obrigatório")
    private LocalDate data;

    /**
     * Required and capped at 250 characters, while observacao below is optional and capped at 200.
     */
    @NotNull(message = "Usuário é obrigatório")
    @Length(max = 250)
    private String usuario;

    @Length(max = 200)
    private String observacao;
}
