/*
 * JPA entity for table tribintegcartoriomunicipios, storing one codigoIbge value per row. Each row
 * belongs to an IntegracaoCartorioDeclaracao through a lazy many-to-one join on column
 * iddeclaracao, so a declaration can carry several of these rows.
 */
package br.com.ralronex.tributos.domain.integracaocartorio;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribintegcartoriomunicipios")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class IntegracaoCartorioMunicipioImovel implements EloEntity<Long> {

    /**
     * Filled from sequence s05integcartoriomunicipios; equals, hashCode and toString use only this
     * id, so two unsaved rows with null ids compare equal.
     */
    @Id
    @EloSequence(sequenceName = "s05integcartoriomunicipios")
    @Column(name = "id")
    private Long id;

    /**
     * Ignored in JSON so serializing a row neither loops back into the declaration nor forces the
     * lazy load.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddeclaracao")
    private IntegracaoCartorioDeclaracao declaracao;

    @Column(name = "codigoibge")
    private String codigoIbge;
}
