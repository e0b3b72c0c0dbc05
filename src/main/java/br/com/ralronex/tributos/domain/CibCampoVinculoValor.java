/*
 * Entity that maps a numeric CIB domain code, within one CibCampoVinculo, to an Alternativa,
 * stored in TRIBCIBCAMPOVINCULOVALOR.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "TRIBCIBCAMPOVINCULOVALOR")
public class CibCampoVinculoValor implements EloEntity<Long>, Serializable {

	/**
	 * Filled from the S_TRIBCIBCAMPOVINCVALOR_ID sequence. It alone decides equals and hashCode.
	 */
	@Id
	@EloSequence(sequenceName = "S_TRIBCIBCAMPOVINCVALOR_ID")
	@Column(name = "id")
	private Long id;

	/**
	 * The link, the domain code and the alternative are all declared not nullable, so a row needs
	 * all three.
	 */
	@ManyToOne
	@JoinColumn(name = "idvinculo", nullable = false)
	@Caption("Vínculo de Campo do CIB")
	private CibCampoVinculo vinculo;

	@Column(name = "codigodominio", nullable = false)
	@Caption("Valor do Domínio CIB")
	private Long codigoDominio;

	@ManyToOne
	@JoinColumn(name = "idalternativa", nullable = false)
	@Caption("Alternativa do Campo Dinâmico")
	private Alternativa alternativa;
}
