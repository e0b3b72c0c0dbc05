/*
 * Entity with a sequence-generated Long id and two length-limited texts. Unlike the other entities
 * here, @EqualsAndHashCode has no of, so equality covers all fields, not just id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@EqualsAndHashCode
@Entity
@Table(name = "carteiraprofissional")
public class CarteiraProfissional implements EloEntity<Long> {

    /**
     * The field id maps to column carteiraprofissional.
     */
    @Id
    @Column(name = "carteiraprofissional")
    @EloSequence(sequenceName = "s90cdscarteiraprofissional", applyOnMerge = true)
    private Long id;

    @Length(max = 60)
    private String descricao;

    @Length(max = 30)
    private String abreviacao;

}
