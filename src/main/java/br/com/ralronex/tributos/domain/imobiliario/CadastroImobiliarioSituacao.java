/*
 * Maps one entry in a status history: a numbered sequencia, a SituacaoImobiliario, a one-character
 * motivo, notes, dates and the including user, with an atual flag marking the current entry.
 * isNew() treats an entry as unsaved until both id and sequencia are set.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Data
@NoArgsConstructor
@Table(name = "TRIBIMOBILIARIOSITUACAO")
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Audited
public class CadastroImobiliarioSituacao implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBIMOBILIARIOSITUACAO_ID")
    private Long id;

    @NotNull
    @Caption("Sequência")
    private Long sequencia;

    /**
     * New entries default to current; the flag is persisted through BooleanToStringConverter
     * rather than as a native boolean column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Atual")
    private Boolean atual = Boolean.TRUE;

    @ManyToOne
    @NotNull
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private SituacaoImobiliario situacaoImobiliario;

    @Column(length = 1)
    @Caption("Motivo")
    private String motivo;

    @Column(length = 1000)
    @Caption("Observação")
    private String observacao;

    /**
     * Both dates default to the day the object is constructed, so a fresh entry needs no explicit
     * date.
     */
    @Caption("Data de Alteração")
    private LocalDate dataAlteracao = LocalDate.now();

    @Caption("Data de Inclusão")
    private LocalDate dataInclusao = LocalDate.now();

    @Column(length = 250)
    @Caption("Usuário")
    private String usuarioInclusao;

    @DiffRevisionIgnore
    @Override
    public boolean isNew() {
        // Either missing value makes this true: for example, id 10 with sequencia null still
        // counts as new.
        return id == null || getSequencia() == null;
    }

}
