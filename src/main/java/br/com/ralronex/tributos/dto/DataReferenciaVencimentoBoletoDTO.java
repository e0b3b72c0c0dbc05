/*
 * Holds a computed reference date and a flag on whether it is limited; Lombok generates
 * constructors and accessors.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DataReferenciaVencimentoBoletoDTO {

	private LocalDate dataCalculada;
	private boolean limitaDataCalculada;

	/**
	 * Flag starts false until limitarDataReferencia sets it.
	 */
	public static DataReferenciaVencimentoBoletoDTO responseWith(LocalDate dataReferencia) {
		return new DataReferenciaVencimentoBoletoDTO(dataReferencia, false);
	}

	/**
	 * Mutates and returns this instance, allowing chained calls.
	 */
	public DataReferenciaVencimentoBoletoDTO limitarDataReferencia(boolean input) {
		this.limitaDataCalculada = input;
		return this;
	}

}
