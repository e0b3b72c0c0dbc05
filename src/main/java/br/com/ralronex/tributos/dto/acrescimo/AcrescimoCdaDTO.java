/*
 * Extends AcrescimoDTO with a debt id and always answers false to discount-value calculation,
 * whatever inherited state holds.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AcrescimoCdaDTO extends AcrescimoDTO {
	private Long idDivida;
	
	@Override
	public Boolean getCalculaValorDesconto() {
		return Boolean.FALSE;
	}
}
