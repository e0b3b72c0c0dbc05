/*
 * Entity for tcearrtipocreditoretencaoest, keyed by idretencaocontabil, which keeps the reversal
 * id as a plain Long column rather than a mapped relation.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Without an of list, Lombok equality compares both id and idTceArrTipoCreditoEst.
 */
@Entity
@Table(name = "tcearrtipocreditoretencaoest")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoArrecadacaoCreditoRetencaoContabil implements EloEntity<Long>, EstornoTipoArrecadacaoCredito {

	@Id
	@Column(name = "idretencaocontabil")
	private Long id;
	
	private Long idTceArrTipoCreditoEst;
	
}
