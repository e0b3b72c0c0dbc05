/*
 * Carries a repasse: a value-type string plus its recebedores, with Lombok-generated accessors,
 * builder and constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepasseBBPayDTO {
	
	private String tipoValorRepasse;
	/**
	 * Elements are RepasseReceboresRequestBBPayDTO entries; the list stays null after the no-args
	 * constructor until set.
	 */
	private List<RepasseReceboresRequestBBPayDTO> recebedores;

}
