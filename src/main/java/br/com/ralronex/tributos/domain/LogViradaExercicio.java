/*
 * Records one run that moves from exercicioAtual to novoExercicio, with the user, the time it ran,
 * and the script and log stored as text. Lombok generates only the no-arg constructor and the
 * accessors.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.EqualsAndHashCode.Include;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Table(name = "triblogviradaexercicio")
@SuppressWarnings("serial")
public class LogViradaExercicio implements EloEntity<Long>, Serializable {

	/**
	 * Only this id enters equals, hashCode and toString, so two unsaved instances with null ids
	 * compare equal.
	 */
	@Id
	@EloSequence
	@Include @ToString.Include
	private Long id;
	
	private Long exercicioAtual;
	
	private Long novoExercicio;
	
	private String usuario;
	
	private LocalDateTime dataVirada;
	
	private String script;
	
	private String log;

}
