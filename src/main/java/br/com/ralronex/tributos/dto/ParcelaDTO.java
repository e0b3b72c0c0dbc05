/*
 * Wraps one installment number with hand-written accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;

/**
 * The generated equals and hashCode compare only parcela, so equal numbers collapse in hash sets.
 */
@EqualsAndHashCode
public class ParcelaDTO {

	private Integer parcela;

	public Integer getParcela() {
		return parcela;
	}

	public void setParcela(Integer parcela) {
		this.parcela = parcela;
	}

}
