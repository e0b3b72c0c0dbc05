/*
 * Holds a debt summary for one registration and person, with principal, interest, fine and
 * correction amounts that start at zero instead of null.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ComunicadoDebitoConsultaDTO {

	private Long id;

	private Long idCadastro;

	private Long tipocadastro;

	private Long cadastrogeral;

	private Long codigoPessoa;

	private String nomePessoa;

	private BigDecimal valorPrincipal = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

	private BigDecimal valorMulta = BigDecimal.ZERO;

	private BigDecimal valorCorrecao = BigDecimal.ZERO;

}
