/*
 * Embeddable composite key made of four Long values; only the first names its column explicitly,
 * and the rest rely on the persistence provider's default naming.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoAtualizacaoCreditoParcelamentoId implements Serializable {

	@Column(name = "idtceatualizamonecredest")
	private Long estornoAtualizacaoMonetariaCredito;
	
	private Long idDebitoParcelaReceita;
	
	private Long idParcelamento;
	
	private Long idEstornoParcelamento;
	
}
