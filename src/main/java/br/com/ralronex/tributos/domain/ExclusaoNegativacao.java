/*
 * Audited JPA entity recording one person together with a required justification. Envers stores a
 * revision of each insert, update and delete of these rows.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBEXCLUSAONEGATIVACAO")
@Audited
public class ExclusaoNegativacao implements EloEntity<Long> {

    @Id
    @Caption("Id")
    @EloSequence(sequenceName = "S05TRIBEXCLUSAONEGATIVACAO")
    private Long id;

    /**
     * Pessoa itself is not audited, so revisions keep only the foreign key to it. The lazy fetch
     * leaves a proxy that loads on first access, which needs an open session.
     */
    @Caption("Pessoa")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa", nullable = false)
    private Pessoa pessoa;

    /**
     * The 200-character limit is checked by Bean Validation before the write and is also declared
     * on the column for schema generation.
     */
    @NotNull
    @Length(max = 200)
    @Caption("Justificativa")
    @Column(name = "justificativa", nullable = false, length = 200)
    private String justificativa;

}
