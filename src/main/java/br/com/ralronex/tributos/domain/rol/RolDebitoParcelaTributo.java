/*
 * JPA entity for one revenue or tax line inside a debt installment, keyed by a four-part composite
 * id. Its total adds the base value, correction, interest and penalty, counting null amounts as
 * zero.
 */
package br.com.ralronex.tributos.domain.rol;

import static java.math.BigDecimal.ZERO;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Tabela com as receitas/tributos em uma parcela das dívidas.
 *
 */
@Entity
@Table(name = "tribroldebitoparcelareceita")
@Data
public class RolDebitoParcelaTributo implements EloEntity<RolDebitoParcelaTributoId> {

	@EmbeddedId
	private RolDebitoParcelaTributoId id;

	/**
	 * The field tributo maps to the column receita.
	 */
	@Column(name = "receita")
	private String tributo;

	private BigDecimal valor;

	private BigDecimal valorJuros;
	private BigDecimal valorMulta;
	private BigDecimal valorCorrecao;
	private BigDecimal valorAtualizado;

	/**
	 * valorAtualizado is not part of this sum. For example, valor 100, correction null, interest
	 * 2.50 and penalty 1 give 103.50.
	 */
	public BigDecimal getValorTotal() {
		return ObjectUtils.firstNonNull(getValor(), ZERO)
				.add(ObjectUtils.firstNonNull(getValorCorrecao(), ZERO))
				.add(ObjectUtils.firstNonNull(getValorJuros(), ZERO))
				.add(ObjectUtils.firstNonNull(getValorMulta(), ZERO));
	}

	@Override
	public RolDebitoParcelaTributoId getId() {
		return id;
	}

}
