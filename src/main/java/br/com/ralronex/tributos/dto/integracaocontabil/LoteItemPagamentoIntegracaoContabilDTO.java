/*
 * Holds one paid item of an accounting-integration batch: the debt, person, tribute and account
 * ids, amounts split into principal, interest, fine and correction, matching discounts, and the
 * payment date. Lombok generates the accessors.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class LoteItemPagamentoIntegracaoContabilDTO {

	private Long idDebito;
	private Long idDebitoParcelaReceita;
	private Long pessoa;
	private Long idUnicoPessoa;
	private Long idTributo;
	private String classificacaoTributo;
	private Long situacaoLegal;
	private Long idMotivoDeducao;
	private Long idTipoOperacaoDeducao;
	private Long idContaContabil;

	/**
	 * Amounts start at zero, so sums work without a null check unless a setter stores null.
	 */
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;

	private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
	private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
	private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
	private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
	private BigDecimal valorDescontoJurosFinan = BigDecimal.ZERO;

	private Long tipoTributo;

	private LocalDate dataPagamento;

	/**
	 * Adds the financed-interest discount to the principal discount only when the classification
	 * equals the JUROS_FINANCIAMENTO value; for example, 10.00 and 2.50 give 12.50, and any other
	 * or null classification gives 10.00.
	 */
	public BigDecimal getValorDescontoTributo() {

		if (ClassificacaoTributo.JUROS_FINANCIAMENTO.getValue().equals(classificacaoTributo)) {
			return valorDescontoJurosFinan.add(valorDescontoPrincipal);
		}

		return valorDescontoPrincipal;
	}

}
