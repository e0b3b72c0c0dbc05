/*
 * Pairs a text value with its Long size, both set through the all-arguments constructor.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArquivoGraficaCampoVariavelDTO {
	private String valor;
	private Long tamanho;

}
