/*
 * Maps a row of table tribtipoconstrucao to a JPA entity with an id, a short code, a description
 * and an exemption flag. Validation annotations cap the two text lengths and forbid nulls.
 * Equality and toString use the id alone.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@Entity
@Table(name = "tribtipoconstrucao")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class TipoConstrucao implements EloEntity<Long> {

    @Id
    @Column(name = "idtipoconstrucao")
    private Long id;

    @NotNull
    @Length(max = 10)
    private String sigla;

    @NotNull
    @Length(max = 150)
    private String descricao;

    @NotNull
    @Caption("possuiisencao")
    private Boolean possuiIsencao = Boolean.FALSE;
}
