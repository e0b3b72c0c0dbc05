/*
 * Maps one Atividade attached to a CadastroMobiliario, stored in TRIBMOBILIARIOATIVIDADE and
 * audited by Hibernate Envers. Each row points to its Atividade and its owning CadastroMobiliario
 * and carries two flags, captioned "Principal" and "Gerar Lançamento". merge copies only those two
 * flags from another instance, so the activity and owner references keep their current values.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Atividade;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBMOBILIARIOATIVIDADE")
@Audited
public class CadastroMobiliarioAtividade implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOATIVIDADE_ID",
            applyOnMerge = true)
    private Long id;

    /**
     * The Atividade itself is not audited, so revisions of this row record only the reference to
     * it.
     */
    @ManyToOne
    @JoinColumn
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Atividade")
    @DiffRevisionIgnoreProperties({"id", "cnae", "grauRisco", "descricaoDetalhada", "agilizaObras"})
    private Atividade atividade;

    /**
     * Joins on the owner's tribcadastrogeral_idkey column rather than its id; hidden from JSON and
     * from the metamodel.
     */
    @ManyToOne
    @JoinColumn(name = "tribcadastromobiliario_idkey",
            referencedColumnName = "tribcadastrogeral_idkey")
    @JsonIgnore
    @MetaModelIgnore
    private CadastroMobiliario cadastroMobiliario;

    /**
     * New instances start as non-principal and, below, with "Gerar Lançamento" enabled.
     */
    @Caption("Principal")
    private Boolean atividadePrincipal = Boolean.FALSE;

    @Caption("Gerar Lançamento")
    private Boolean gerarLancamento = Boolean.TRUE;

    public void merge(CadastroMobiliarioAtividade cadastroMobiliarioAtividade) {
        this.setAtividadePrincipal(cadastroMobiliarioAtividade.getAtividadePrincipal());
        this.setGerarLancamento(cadastroMobiliarioAtividade.getGerarLancamento());
    }
}
