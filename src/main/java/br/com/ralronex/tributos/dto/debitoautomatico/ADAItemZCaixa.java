/*
 * Extends ADAItemZ with three fields whose FieldConfig bounds run from 25 to 150.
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
public class ADAItemZCaixa extends ADAItemZ {

	@FieldConfig(min = 25, max = 143)
	private String reservado1;

	/**
	 * Spans six places, 144 to 149; it is the only field here set with leftPad and a replace
	 * value.
	 */
	@FieldConfig(min = 144, max = 149, leftPad = true, replace = "0")
	private Long sequencialRegistro;

	@FieldConfig(min = 150, max = 150)
	private String reservado2;

}
