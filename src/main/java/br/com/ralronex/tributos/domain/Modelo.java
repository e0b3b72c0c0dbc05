/*
 * Envers-audited JPA entity for table TRIBMODELO, holding a description, a display flag, a
 * TipoModelo, the date and time of the last change, and an owned list of ModeloGrupo rows that are
 * saved, audited and deleted with it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotEmpty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBMODELO")
@Audited
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = {"id"})
public class Modelo implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05Modelo")
    @Caption("Modelo")
    @Column(name = "MODELO")
    @Getter
    @Setter
    private Long id;

    @NotEmpty
    @Length(max = 50)
    @Caption("Descrição")
    @Getter
    @Setter
    private String descricao;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Exibe Modelo de Campo")
    @Getter
    @Setter
    private Boolean exibeModeloCampo = Boolean.FALSE;

    // NotAudited excludes this link, so revisions record no change of type.
    @ManyToOne
    @JoinColumn
    @NotAudited
    @Getter
    @Setter
    private TipoModelo tipoModelo;

    @Caption("Data Alteração")
    @Getter
    @Setter
    private LocalDate dataAlteracao;

    // The time is kept as free text of up to 20 characters, separate from dataAlteracao.
    @Length(max = 20)
    @Caption("Hora Alteração")
    @Getter
    @Setter
    private String horaAlteracao;

    // Unidirectional mapping: the modelo column sits in the ModeloGrupo table, is non-null and is
    // fixed after insert. Its audit rows go to TRIBMODELOGRUPO_MODELO_AUD. The field is final and
    // has no setter, so the instance orphanRemoval tracks is never replaced.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "modelo", updatable = false, nullable = false)
    @AuditJoinTable(name = "TRIBMODELOGRUPO_MODELO_AUD")
    @Caption(value = "Modelo Grupo")
    private final List<ModeloGrupo> modeloGrupos = new ArrayList<>();

    // Returns the live list, so callers add or remove groups through it, and removed groups are
    // deleted on flush.
    public List<ModeloGrupo> getModelosgrupo() {
        return modeloGrupos;
    }
}
