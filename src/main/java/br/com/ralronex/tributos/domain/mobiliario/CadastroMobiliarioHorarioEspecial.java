/*
 * Maps a HorarioEspecial assigned to a CadastroMobiliario, together with an observation of up to
 * 1000 characters, in TRIBMOBILIARIOHORARIOESPECIAL. Changes are audited by Envers into the table
 * named in @AuditTable rather than the default audit table name. merge updates only the
 * observation, so the schedule and owner links keep their current values.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.HorarioEspecial;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Data
@ToString(exclude = "cadastroMobiliario")
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBMOBILIARIOHORARIOESPECIAL")
@Audited
@AuditTable(value = "TRIBMOBILIARIOHORARIOESPEC_AUD")
public class CadastroMobiliarioHorarioEspecial implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOHORARIOESPECIA",
            applyOnMerge = true)
    private Long id;

    /**
     * Only the reference is versioned; changes to the HorarioEspecial row itself are not audited
     * along with this one.
     */
    @ManyToOne
    @JoinColumn
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Horário Especial")
    @DiffRevisionIgnoreProperties({"id", "entidade"})
    private HorarioEspecial horarioEspecial;

    @Caption("Observação")
    @Column(length = 1000)
    private String observacao;

    /**
     * Joined through the owner's tribcadastrogeral_idkey column, and left out of toString, JSON
     * and the metamodel, so printing or serializing a row does not include its owner.
     */
    @ManyToOne
    @JoinColumn(name = "tribcadastromobiliario_idkey",
            referencedColumnName = "tribcadastrogeral_idkey")
    @JsonIgnore
    @MetaModelIgnore
    private CadastroMobiliario cadastroMobiliario;

    public void merge(CadastroMobiliarioHorarioEspecial cadastroMobiliarioHorarioEspecial) {
        this.setObservacao(cadastroMobiliarioHorarioEspecial.getObservacao());
    }
}
