/*
 * Holds one entry of the response list, with its status and boleto, and ignores any other JSON
 * properties it receives.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultadoSicoobResponseDTO {

	private StatusSicoobResponseDTO status;
	private BoletoRegistradoSicoobDTO boleto;
	
}
