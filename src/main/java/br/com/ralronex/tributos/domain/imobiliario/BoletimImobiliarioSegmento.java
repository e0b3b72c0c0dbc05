/*
 * JPA entity, audited by Hibernate Envers, that stores one bulletin answer for a property segment
 * as a ModeloResposta reference plus a description of up to 150 characters. Its owner is held only
 * as a raw id column. A loaded row is updated by calling merge with another instance.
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
 * Equality and hash code use only id, so two unsaved instances, whose ids are both null, compare
 * equal.
 */
@Entity
@Table(name = "TRIBBOLETIMIMOBILIARIOSEGMENTO")
@Audited
@AuditTable("TRIBBOLETIMIMOBSEGMENTO_AUD")
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class BoletimImobiliarioSegmento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_TRIBBOLETIMIMOBILIARIOSEGMEN", applyOnMerge = true)
    @Column(name = "idkey")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    @Column(length = 150)
    private String descricaoResposta;

    /**
     * This column is left out of the Envers audit table, so revisions do not record which segment
     * owned the row.
     */
    @NotAudited
    @Column(name = "TRIBIMOBILIARIOSEGMENTO_IDKEY")
    private Long idImobiliarioSegmento;

    /**
     * Only the answer fields are copied, and they are shared by reference. id and
     * idImobiliarioSegmento keep their values, and a null argument throws NullPointerException.
     */
    public void merge(BoletimImobiliarioSegmento boletimImobiliarioSegmento) {
        this.modeloResposta = boletimImobiliarioSegmento.getModeloResposta();
        this.descricaoResposta = boletimImobiliarioSegmento.getDescricaoResposta();
    }


}
