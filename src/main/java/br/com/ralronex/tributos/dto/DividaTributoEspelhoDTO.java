/*
 * Lombok @Data bean pairing a divida number with five String fields, built empty or with all six
 * values.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DividaTributoEspelhoDTO {

	private Long divida;
	private String tributo;
	private String juros;
	private String multa;
	private String correcao;
	private String jurosFinanciamento;
}
