/*
 * Audited JPA entity linking a city and a street (Logradouro) to a sector (Setor), with a stretch
 * number and a logical-deletion flag. Envers records revisions of the row and of its sector link.
 * City and street are referenced without audit history of their own.
 */
package br.com.ralronex.tributos.domain;

import org.hibernate.envers.RelationTargetAuditMode;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Stretch (trecho) of a street within a sector.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBLOGRADOUROTRECHO")
public class LogradouroTrecho implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S_TRIBLOGRADOUROTRECHO_ID and is stored in column idkey. equals
     * and hashCode use only this field.
     */
    @Id
    @EloSequence(sequenceName = "S_TRIBLOGRADOUROTRECHO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Envers stores only the city's key in each revision, because the city itself is not audited.
     */
    @ManyToOne
    @JoinColumn(name = "cidade")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Cidade cidade;

    /**
     * The foreign key is column LOGRADOURO_IDKEY. As with the city, revisions keep just the
     * street's key.
     */
    @ManyToOne
    @JoinColumn(name = "LOGRADOURO_IDKEY")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Logradouro logradouro;

    @ManyToOne
    @JoinColumn(name = "TRIBSETOR_IDKEY")
    private Setor setor;

    /**
     * Stretch number within the street, held as a plain value apart from the id key.
     */
    @Caption("Trecho")
    private Long logradouroTrecho;

    /**
     * Stored as a string through BooleanToStringConverter. It starts false, so a new stretch is
     * not marked deleted rather than null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Exclusão Lógica")
    private Boolean exclusaoLogica = false;

    /**
     * Sector description held as plain text in this row, separate from the Setor relation.
     */
    private String descricaoSetor;

    private String distrito;
}
