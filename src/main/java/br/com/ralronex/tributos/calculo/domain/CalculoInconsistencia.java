/*
 * Records one inconsistency found for a CalculoCadastro during a calculation, holding the tax
 * name, a message and an optional debt id. The static factory from builds an unsaved row by
 * copying fields out of an InconsistenciaCalculoDTO and leaves the id null.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hashing use only id, so two unsaved rows compare equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Table(name = "calculoinconsistencia")
@Entity
public class CalculoInconsistencia implements EloEntity<Long> {

	
	@Id
	@EloSequence(sequenceName = "seq_calculoinconsistencia", applyOnMerge = true)
	private Long id;

	/**
	 * Fetched lazily, so reading it after the persistence session closes can throw Hibernate's
	 * lazy-initialization error. It is also hidden from JSON.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculocadastro", referencedColumnName = "id")
	private CalculoCadastro calculoCadastro;

	private String tributo;
	
	private String descricao;

	private Long idDivida;
	

	/**
	 * Copies the DTO's message into descricao and copies tributo and idDivida unchanged.
	 * calculoCadastro is stored as given, even when null, but a null DTO throws
	 * NullPointerException at the first getter call.
	 */
	public static CalculoInconsistencia from(CalculoCadastro calculoCadastro, InconsistenciaCalculoDTO inconsistenciaCalculoDTO) {

		CalculoInconsistencia calculoInconsistencia = new CalculoInconsistencia();
		calculoInconsistencia.setCalculoCadastro(calculoCadastro);
		calculoInconsistencia.setDescricao(inconsistenciaCalculoDTO.getMessage());
		calculoInconsistencia.setTributo(inconsistenciaCalculoDTO.getTributo());
		calculoInconsistencia.setIdDivida(inconsistenciaCalculoDTO.getIdDivida());

		return calculoInconsistencia;
	}

}
