/*
 * Links an installment plan id to the original and new debt ids.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class ParcelamentoDebitoOrigemDTO {

	Long idParcelamento;

	Long idDebito;

	Long idDebitoNovo;

}
