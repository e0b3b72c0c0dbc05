/*
 * Holds Long ids for a divida, formaPagamento and convenio with Lombok accessors and equality. The
 * two has-methods report which optional ids are set.
 */
package br.com.ralronex.tributos.dto;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DividaFormaPagamentoConvenioDTO {

	private Long divida;
	private Long formaPagamento;
	private Long convenio;

	public boolean hasFormaPagamento() {
		return Objects.nonNull(formaPagamento);
	}

	public boolean hasConvenio() {
		return Objects.nonNull(convenio);
	}
}
