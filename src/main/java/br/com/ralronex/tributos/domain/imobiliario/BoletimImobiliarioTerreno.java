/*
 * JPA entity, audited by Hibernate Envers, that stores one land bulletin answer as a
 * ModeloResposta reference plus a description of up to 150 characters. It is tied to its property
 * registration only by a raw id column. A loaded row is updated by calling merge with another
 * instance.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.ModeloResposta;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * toString prints only id, and equality uses only id, so two unsaved instances with null ids
 * compare equal.
 */
@Entity
@Table(name = "TRIBBOLETIMIMOBILIARIOTERRENO")
@Audited
@AuditTable("TRIBBOLETIMIMOBTERRENO_AUD")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class BoletimImobiliarioTerreno implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_TRIBBOLETIMIMOBILIARIOTERREN", applyOnMerge = true)
    @Column(name = "idkey")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    @Column(length = 150)
    private String descricaoResposta;

    /**
     * This column is left out of the Envers audit table, so revisions do not record which
     * registration owned the row.
     */
    @NotAudited
    @Column(name = "TRIBCADASTROIMOBILIARIO_IDKEY")
    private Long idCadastroImobiliario;

    /**
     * Only modeloResposta and descricaoResposta are copied. id and idCadastroImobiliario keep
     * their values, and a null argument throws NullPointerException.
     */
    public void merge(BoletimImobiliarioTerreno boletimImobiliarioTerreno) {
        this.modeloResposta = boletimImobiliarioTerreno.getModeloResposta();
        this.descricaoResposta = boletimImobiliarioTerreno.getDescricaoResposta();
    }


}
