/*
 * Maps table tribtipotipoprojeto to a JPA entity with an id and a description. TipoProjeto
 * references it lazily through the tipotipoprojeto join column.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@Table(name = "tribtipotipoprojeto")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class TipoTipoProjeto implements EloEntity<Long> {

    @Id
    @Column(name = "tipotipoprojeto")
    private Long id;

    private String descricao;
}
