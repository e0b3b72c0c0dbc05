/*
 * Entity for table TCEATUALIZAMONEPARC holding a single value under an embedded composite key,
 * with equality and toString limited to that key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TCEATUALIZAMONEPARC")
public class AtualizacaoMonetariaCreditoParcelamento
		implements EloEntity<AtualizacaoCreditoParcelamentoId>, TipoAtualizacaoCredito {
	/**
	 * Entities whose id is still null compare equal.
	 */
	@EmbeddedId
	private AtualizacaoCreditoParcelamentoId id;

	private BigDecimal valor;
}
