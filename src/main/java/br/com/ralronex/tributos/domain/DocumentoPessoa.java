/*
 * Links one Pessoa to one Documento, with a principal flag, as an Envers-audited JPA entity. The
 * link to Documento is a four-column foreign key (entidade, exercicio, tipodocumento, documento),
 * and the static factory of fills the three relations while leaving id unset.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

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
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Equality and hash use only id, so two instances whose id is still null compare equal. toString
 * skips documento, so printing never loads that lazy relation.
 */
@Entity
@Table(name = "TRIBDOCUMENTOPESSOA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(exclude = "documento")
@Audited
public class DocumentoPessoa implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "IDDOCUMENTOPESSOA")
    @EloSequence(sequenceName = "S05IDDOCUMENTOPESSOA", applyOnMerge = true)
    private Long id;

    /**
     * Envers stores this reference without auditing Documento itself, and JSON output omits it.
     * The join columns are insertable and updatable, so setting documento writes all four key
     * columns.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento"),
            @JoinColumn(name = "documento", referencedColumnName = "documento")})
    private Documento documento;

    /**
     * Bean validation rejects a null pessoa with the given message.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @NotNull(message = "Pessoa é obrigatório")
    @ManyToOne(fetch = FetchType.LAZY)
    private Pessoa pessoa;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Boolean principal;

    public DocumentoPessoa() {
        //JPA
    }

    /**
     * Nothing is checked here, so a null pessoa or principal passes through until validation.
     */
    public static DocumentoPessoa of(final Pessoa pessoa, final Documento documento, final Boolean principal) {
        DocumentoPessoa documentoPessoa = new DocumentoPessoa();
        documentoPessoa.setDocumento(documento);
        documentoPessoa.setPessoa(pessoa);
        documentoPessoa.setPrincipal(principal);
        return documentoPessoa;
    }
}
