/*
 * Maps a TRIBQUADRALOGRAD row that links a block sector, a street, a grid cell, a via
 * classification and an urban via type, with its own measurements and inclusion audit fields.
 * Every association is lazy, and toString includes only the id, so printing an instance does not
 * load related rows.
 */
package br.com.ralronex.tributos.domain.guiaamarela;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.SetorQuadra;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBQUADRALOGRAD")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class QuadraLograd implements EloEntity<Long>, Serializable {
	/**
	 * Equality and hash code depend on this id alone, so two unsaved instances whose id is still
	 * null compare equal under the Lombok-generated equals.
	 */
	@Id
	@EloSequence(sequenceName = "S_TRIBQUADRALOGRAD", applyOnMerge = true)
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "clviid")
	private ZonaClassificacaoVia zonaClassificacaoVia;
	
	/**
	 * The false default only applies to instances built with the no-argument constructor; a loaded
	 * row takes the column value, read through BooleanToStringConverter rather than as a native
	 * boolean.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean atingido = false;

	@Column(name = "prevcaixarua")
	private BigDecimal caixaRua;
	
	@Column(name = "recuominimo")
	private BigDecimal recuoMinimo;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tiviid")
	private TipoViaUrbana tipoViaUrbana;
	
	@Length(max = 50)
	@Column(name = "usuarioinclusao")
	private String usuarioInclusao;
	
	@Column(name = "datainclusao")
	private LocalDateTime dataInclusao;
	
	/**
	 * Joins on the idkey column of the referenced table instead of its default key column;
	 * logradouro below does the same.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tribsetorquadra_idkey" , referencedColumnName = "idkey")
	private SetorQuadra setorQuadra;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "logradouro_idkey" , referencedColumnName = "idkey")
	private Logradouro logradouro;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "quadricula")
	private Quadricula quadricula;
	
	@Length(max = 50)
	private String identificador;
	
}
