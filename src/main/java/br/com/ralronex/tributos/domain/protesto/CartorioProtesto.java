/*
 * Maps a protest registry office from tribcartorioprotesto to an entity holding its code, its
 * description and its city.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Cidade;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribcartorioprotesto")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CartorioProtesto implements EloEntity<Long> {
    @Id
    @Column(name = "codigo")
    private Long id;

    @Column(name = "descricao")
    private String descricao;

    /**
     * ManyToOne loads eagerly by default, and the Lombok toString and equals cover every field, so
     * printing or comparing an office also involves its Cidade.
     */
    @ManyToOne
    @JoinColumn(name = "cidade")
    private Cidade cidade;
}
