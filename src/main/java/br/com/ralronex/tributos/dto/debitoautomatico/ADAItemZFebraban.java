/*
 * Extends ADAItemZ with one reserved field bounded 25 to 150, the range that the Caixa variant
 * splits into three fields.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ADAItemZFebraban extends ADAItemZ {

	@FieldConfig(min = 25, max = 150)
	private String reservado;

}
