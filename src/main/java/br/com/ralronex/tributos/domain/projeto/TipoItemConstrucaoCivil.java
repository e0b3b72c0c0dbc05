/*
 * Maps table tribtipoitemconstrucaocivil to a JPA entity that holds only an id tied to a named
 * sequence and a free-text description. Equality and toString are built from the id alone.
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
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@Table(name = "tribtipoitemconstrucaocivil")
@ToString(of = {"id"})
@EqualsAndHashCode(of = {"id"})
public class TipoItemConstrucaoCivil implements EloEntity<Long> {

    @Id
    @Column(name = "tipoitemconstrucaocivil")
    @EloSequence(sequenceName = "s05_tipoitemconstrucaocivil_id")
    private Long id;

    // No validation constraint or length cap applies, so null and long text are accepted here.
    private String descricao;
}
