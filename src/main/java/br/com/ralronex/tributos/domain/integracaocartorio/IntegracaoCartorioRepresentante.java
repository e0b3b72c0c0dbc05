/*
 * JPA entity for table tribintegcartoriorepresentante, holding one representative's ni value. A
 * row links through lazy many-to-one joins to an alienante via idalienante and to an adquirente
 * via idadquirente; the mapping allows either, both or neither to be set.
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
@Table(name = "tribintegcartoriorepresentante")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class IntegracaoCartorioRepresentante implements EloEntity<Long> {

    /**
     * Filled from sequence s05integcartoriorepresentante; equality and toString rely on this id
     * alone, so unsaved rows with null ids are equal.
     */
    @Id
    @EloSequence(sequenceName = "s05integcartoriorepresentante")
    @Column(name = "id")
    private Long id;

    /**
     * Hidden from JSON to avoid cycles and to keep serialization from loading the lazy parent.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idalienante")
    private IntegracaoCartorioAlienante alienante;

    /**
     * Same JSON and lazy-loading rule as the alienante link.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idadquirente")
    private IntegracaoCartorioAdquirente adquirente;

    @Column(name = "ni")
    private String ni;
}
