/*
 * Maps table tribtiporesponsavel to a JPA entity with an id tied to a named sequence, a
 * description, and a TipoPessoa value stored through TipoPessoaEnumConverter. It also holds a
 * free-form tipo string.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.TipoPessoaEnumConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;

import javax.persistence.Column;
import javax.persistence.Convert;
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
@Table(name = "tribtiporesponsavel")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class TipoResponsavel implements EloEntity<Long> {

    @Id
    @Column(name = "tiporesponsavel")
    @EloSequence(sequenceName = "s05cdstiporesponsavel")
    private Long id;

    private String descricao;

    /**
     * The converter maps the enum to its column value and back, so the column holds the
     * converter's encoding rather than the enum name.
     */
    @Convert(converter = TipoPessoaEnumConverter.class)
    private TipoPessoa fisicaJuridica;

    private String tipo;
}
