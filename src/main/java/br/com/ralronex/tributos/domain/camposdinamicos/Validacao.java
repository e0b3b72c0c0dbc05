/*
 * Persists one validation rule of a given TipoValidacao, with an optional dependent field name, a
 * dinamico flag and a comparison value. Ids come from a named sequence, and equality uses only the
 * id.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import static java.lang.Boolean.FALSE;
import static javax.persistence.EnumType.STRING;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity(name = "validacao")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "tipo", "campoDependente"})
public class Validacao implements EloEntity<Long>, Serializable {

    // Drawn from sequence S_VALIDACAO_ID.
    @Id
    @EloSequence(sequenceName = "S_VALIDACAO_ID", applyOnMerge = true)
    private Long id;

    // Stored as the constant name.
    @Enumerated(STRING)
    @NotNull
    private TipoValidacao tipo;

    @Caption("Campo Dependente")
    private String campoDependente;

    // Defaults to false and is stored as text through BooleanToStringConverter.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean dinamico = FALSE;

    private String valor;

}
