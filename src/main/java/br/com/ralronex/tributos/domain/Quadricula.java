/*
 * JPA entity for tribquadricula, keyed by a text code of at most 10 characters, with a required
 * description and an active flag. No sequence annotation is present, so the id must be assigned
 * before the first save. Equality uses the id alone.
 */
package br.com.ralronex.tributos.domain;

import static java.lang.Boolean.FALSE;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.validator.constraints.Length;

@Data @Entity
@Table(name = "tribquadricula")
@EqualsAndHashCode(of = "id")
public class Quadricula implements EloEntity<String> {

    /**
     * Because updatable is false, changing the code on a saved entity is not written by later
     * updates.
     */
    @Id @Column(name = "quadricula", updatable = false) @Length(max = 10)
    @Caption("Quadrícula")
    private String id;

    /**
     * Hibernate Search indexes the whole description unanalyzed under descricaoQuadricula_sort and
     * marks it sortable, so results can be ordered by the full text rather than by tokens.
     */
    @NotNull @Column(length = 100)
    @Caption("Descrição")
    @Field(name = "descricaoQuadricula_sort", analyze = Analyze.NO)
    @SortableField(forField = "descricaoQuadricula_sort")
    private String descricao;

    /**
     * Stored as text through the converter, and new rows default to inactive.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = FALSE;
}
