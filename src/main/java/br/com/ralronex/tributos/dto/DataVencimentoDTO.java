/*
 * Wraps a single due date in a plain mutable holder.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

public class DataVencimentoDTO {
	private LocalDate dataVencimento;
	
	/**
	 * Builds via the implicit no-argument constructor and setter; a null argument simply leaves
	 * the date null.
	 */
	public static DataVencimentoDTO of(LocalDate dataVencimento) {
		DataVencimentoDTO data = new DataVencimentoDTO();
		data.setDataVencimento(dataVencimento);
		return data;
	}

	public LocalDate getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(LocalDate dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

}
