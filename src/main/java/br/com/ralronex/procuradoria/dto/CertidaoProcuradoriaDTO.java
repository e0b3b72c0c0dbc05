/*
 * Lombok data holder for one certificate, holding its identifiers, date, amount, registration
 * fields and debt items.
 */
package br.com.ralronex.procuradoria.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class CertidaoProcuradoriaDTO {
	
	private Long exercicio;
	private Long documento;
	private LocalDate dataEmissao;
	/**
	 * Defaults to zero rather than null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;;
	private Long tipoCadastro;
	private Long cadastroGeral;	
	private List<DividaAtivaProcuradoriaDTO> dividas;

}
