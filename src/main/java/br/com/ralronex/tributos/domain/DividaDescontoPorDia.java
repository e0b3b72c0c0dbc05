/*
 * JPA entity for one discount tier of a debt in table tribguiarecolhimentodescdia, pairing a day
 * value with a percentage. Each row points to its Divida, and equality is by id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribguiarecolhimentodescdia")
public class DividaDescontoPorDia implements EloEntity<Long>, Serializable {

    /**
     * The id comes from sequence S05DIVIDADESCONTOPORDIA, and applyOnMerge is set to true.
     */
    @Id
    @EloSequence(sequenceName = "S05DIVIDADESCONTOPORDIA", applyOnMerge = true)
    private Long id;

    /**
     * Kept out of JSON, the metamodel and Ehcache size measurement. The join uses iddivida against
     * Divida.idkey and is not updatable, so an update cannot move a row to another debt.
     */
    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @IgnoreSizeOf
    @ManyToOne
    @JoinColumn(name = "iddivida", referencedColumnName = "idkey", updatable = false)
    private Divida divida;

    private Long dia;

    private BigDecimal percentual;

}
