/*
 * JPA entity in table tribcdadebitohonorario that ties a Documento to a Debito under a sequence
 * number. The id is drawn from sequence s05cdadebitohonorario.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * This class has no equals or hashCode override, so instances compare by object identity.
 */
@Entity
@Table(name = "tribcdadebitohonorario")
@Getter
@Setter
@NoArgsConstructor
public class CertidaoDividaAtivaDebitoHonorario implements Serializable, EloEntity<Long> {


	@Id
	@EloSequence(sequenceName = "s05cdadebitohonorario")
	@Column(name = "id")
	private Long id;

	/**
	 * The document loads lazily and is left out of JSON and the metamodel, so serializing this
	 * entity does not touch it. The join runs from iddocumento to the Documento column idkey.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddocumento", referencedColumnName = "idkey")
	private Documento documento;

	@Column(name = "sequencia")
	private Long sequencia;

	/**
	 * The debt is handled the same way and joins on iddebito on both sides.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebito", referencedColumnName = "iddebito")
	private Debito debito;
}
