/*
 * Holds a boleto issuance request for a list of debt installments: type, origin, due date and
 * model, plus an optional breakdown of principal, interest, fine and correction. Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class GeraBoletoWebIssDTO {

	private TipoBloqueto tipoBoleto;

	private OrigemEmissao origemEmissao;

	private List<DebitoParcelaDTO> debitos;

	private String observacao;

	private Long exercicio;

	private String usuario;
	
	private LocalDate dataVencimento;
	
	/**
	 * Defaults to FALSE, so a request that never sets it reads as off rather than null.
	 */
	private Boolean usaExercicioEspecificado = Boolean.FALSE;

	private ModeloBoleto modeloBoleto;

	private Boolean calcularAcrescimos = Boolean.FALSE;
	
	private BigDecimal valorPrincipal;

	private BigDecimal valorJuros;

	private BigDecimal valorMulta;

	private BigDecimal valorCorrecao;
	
	private LocalDate dataReferencia;
	
	/**
	 * Unlike the two flags above, it has no default and stays null unless set.
	 */
	private Boolean possuiMotivoRecusa;
	
}
