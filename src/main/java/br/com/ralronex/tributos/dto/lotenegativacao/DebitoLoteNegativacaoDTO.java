/*
 * Lombok @Data gives these plain fields getters, setters, equals, hashCode and toString; they hold
 * ids and four BigDecimal amounts, with no validation or defaults.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitoLoteNegativacaoDTO {
	
	private Long iditem;
	
	private Long cadastrogeral;
	
	private Long pessoa;
	
	private Long iddebitoparcelareceita;
	
	private BigDecimal valorprincipal;
	
	private BigDecimal valorjuros;
	
	private BigDecimal valormulta;
	
	private BigDecimal valorcorrecao;

}
