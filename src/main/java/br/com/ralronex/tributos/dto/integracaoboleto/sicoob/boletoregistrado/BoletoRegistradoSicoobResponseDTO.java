/*
 * Wraps the registered-boleto response as a list of per-item results under resultado.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado;

import java.util.List;

import lombok.Data;

@Data
public class BoletoRegistradoSicoobResponseDTO {
	
	private List<ResultadoSicoobResponseDTO> resultado;

	
}
