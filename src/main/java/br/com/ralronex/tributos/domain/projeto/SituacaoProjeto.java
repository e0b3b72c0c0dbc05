/*
 * JPA entity for the tribsituacaoprojeto table describing a project status. Its flags say whether
 * the status closes or approves the project. Equality and toString use only the id.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribsituacaoprojeto")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SituacaoProjeto implements EloEntity<Long> {

    /**
     * The id is linked to the s05cdssituacaoprojeto sequence through EloSequence.
     */
    @Id
    @Column(name = "situacaoprojeto")
    @EloSequence(sequenceName = "s05cdssituacaoprojeto")
    private Long id;

    private String descricao;

    /**
     * Wrapper Booleans, so encerra and aprova can be null, and unboxing them then throws.
     */
    private Boolean encerra;

    private Boolean aprova;

}
