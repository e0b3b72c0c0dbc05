/*
 * Entity holding the principal, interest, fine and correction amounts of one debit in a
 * Comunicado. It also keeps a general installment label, and its identity is the composite
 * ComunicadoDebitoId.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TribComunicadoDebito")
@Data
@EqualsAndHashCode(of = "id")
public class ComunicadoDebito implements EloEntity<ComunicadoDebitoId>, Serializable {

	@EmbeddedId
	private ComunicadoDebitoId id;

	private BigDecimal valorPrincipal;
	private BigDecimal valorJuros;
	private BigDecimal valorMulta;
	private BigDecimal valorCorrecao;
	
	/**
	 * This field maps to column parc_geral rather than the default derived from the field name.
	 */
	@Column(name = "parc_geral")
	private String parcelaGeral;

	public ComunicadoDebitoId getId() {
		return id;
	}

	@Override
	public void setId(ComunicadoDebitoId id) {
		this.id = id;
	}

	/**
	 * Adds no logic and simply delegates to EloEntity's default isNew.
	 */
	@Override
	public boolean isNew() {
		return EloEntity.super.isNew();
	}
}
