/*
 * Stores one installment's share in a CDA lot item: base value, interest, fine and correction for
 * one DebitoParcelaTributo, linked to its owning LoteCdaItem.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

@Table(name = "triblotecdaitemdetalhe")
@Entity
@Data
public class LoteCdaItemDetalhe implements EloEntity<Long> {
	
	@Id
	@EloSequence(sequenceName = "SLOTECDAITEMDETALHE", applyOnMerge = true)
	private Long id;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoparcelareceita", nullable = false)
	private DebitoParcelaTributo parcelaTributo;
	
	/**
	 * Amounts start at zero so getValorTotal and the parent's sums can add them without null
	 * checks on new rows.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	
	private BigDecimal valorJuros = BigDecimal.ZERO;
	
	private BigDecimal valorMulta = BigDecimal.ZERO;
	
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idlotecdaitem", referencedColumnName = "id", nullable = false)
	@JsonIgnore
	@MetaModelIgnore
	@ToString.Exclude
	private LoteCdaItem loteItem;
	
	/**
	 * Adds the four amounts; e.g. valor 100, juros 2, multa 10, correcao 3 gives 115.
	 */
	public BigDecimal getValorTotal() {
		return getValor()
				.add(getValorJuros())
				.add(getValorMulta())
				.add(getValorCorrecao());
	}

}
