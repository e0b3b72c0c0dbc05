/*
 * Lombok data holder for one credit used in a negotiated payment, with its initial balance, the
 * amount used, the balance after use and the resulting status.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.pagamentocredito.StatusCredito;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class CreditoPagamentoNegociadoDTO {

	private Long idPagamentoCredito;
	private BigDecimal saldoInicial;
	private BigDecimal saldoAposUtilizacao;
	private BigDecimal valorUtilizado;
	private StatusCredito statusCredito;
}
