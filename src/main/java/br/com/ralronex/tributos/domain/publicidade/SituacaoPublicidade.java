/*
 * JPA lookup entity for TRIBSITUACAOPUBLICIDADE: each status has an id with sequence
 * s05situacaopublicidade, an active flag and a description, and compares by id only.
 */
package br.com.ralronex.tributos.domain.publicidade;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBSITUACAOPUBLICIDADE")
@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SituacaoPublicidade implements EloEntity<Long> {
	
	@Id
	@Column(name = "situacaopublicidade")
	@EloSequence(sequenceName = "s05situacaopublicidade")
	@EqualsAndHashCode.Include
	private Long id;
	
	/**
	 * Stored as text through BooleanToStringConverter rather than as a boolean column; how true
	 * and false become strings is decided by that converter.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean ativo;
	
	/**
	 * Bean Validation rejects descriptions longer than 100 characters when the entity is
	 * validated, while a null description passes.
	 */
	@Length(max = 100)
	private String descricao;
	
}
