/*
 * Embeddable composite key of three Long values; only the first has an explicit column name, and
 * the others follow the naming strategy.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class AtualizacaoCreditoParcelamentoId implements Serializable {

	@Column(name = "idtceatualizamonecred")
	private Long atualizacaoMonetariaCredito;

	private Long idParcelamento;
	private Long idDebitoParcelaReceita;

}
