/*
 * Holds one recebedor's identifier, type and repasse amount, with Lombok-generated accessors,
 * equality, builder and constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepasseReceboresBBPayDTO {
	
	private Long identificadorRecebedor;
	private String tipoRecebedor;
	/**
	 * BigDecimal keeps the amount exact in decimal.
	 */
	private BigDecimal valorRepasse;

}
