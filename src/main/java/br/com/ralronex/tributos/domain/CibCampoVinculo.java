/*
 * Entity that links one CampoCibEnum value to a dynamic Campo, stored in TRIBCIBCAMPOVINCULO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.enums.CampoCibEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@Table(name = "TRIBCIBCAMPOVINCULO")
public class CibCampoVinculo implements EloEntity<Long>, Serializable {

	/**
	 * Filled from the S_TRIBCIBCAMPOVINCULO_ID sequence through EloSequence. Equals and hashCode
	 * use only this field, so two unsaved links with null ids compare equal.
	 */
	@Id
	@EloSequence(sequenceName = "S_TRIBCIBCAMPOVINCULO_ID")
	@Column(name = "id")
	private Long id;

	/**
	 * Stored as the constant's name. Renaming a constant breaks rows already saved, but reordering
	 * the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "campocib")
	@Caption("Campo do CIB")
	private CampoCibEnum campoCib;

	/**
	 * Many links may share one Campo through the idcampo column.
	 */
	@ManyToOne
    @JoinColumn(name = "idcampo")
    @Caption("Campo Dinâmico")
    private Campo campo;
}
