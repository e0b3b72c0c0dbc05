/*
 * Same three recebedor fields as RepasseReceboresBBPayDTO; this is the element type held by
 * RepasseBBPayDTO's list.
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
public class RepasseReceboresRequestBBPayDTO {
	
	private Long identificadorRecebedor;
	private String tipoRecebedor;
	/**
	 * Amount as BigDecimal, exact in decimal; no scale is enforced here.
	 */
	private BigDecimal valorRepasse;

}
