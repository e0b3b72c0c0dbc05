/*
 * Maps one row of tribtestadaexerciciomemoria, keyed by the composite TestadaExercicioMemoriaId,
 * holding a street width, three land values and a principal flag.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.math.BigDecimal;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Dynamic insert and update make Hibernate write only non-null columns on insert and only changed
 * columns on update; equality and hash code use the id alone.
 */
@Entity
@Table(name = "tribtestadaexerciciomemoria")
@Getter
@Setter
@ToString
@DynamicInsert
@DynamicUpdate
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class TestadaExercicioMemoria implements EloEntity<TestadaExercicioMemoriaId> {

	@EmbeddedId
	private TestadaExercicioMemoriaId id;

	private Long trecho;

	/**
	 * Each amount starts at zero rather than null, so a new instance is inserted with zeros unless
	 * set.
	 */
	private BigDecimal larguraRua = BigDecimal.ZERO;

	private BigDecimal valorTerreno = BigDecimal.ZERO;

	private BigDecimal valorTerrenoITBI = BigDecimal.ZERO;

	private BigDecimal valorTerrenoOutro = BigDecimal.ZERO;

	/**
	 * Stored through BooleanToStringConverter as text, not as a boolean column; defaults to false.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Principal")
	private Boolean principal = Boolean.FALSE;
}
