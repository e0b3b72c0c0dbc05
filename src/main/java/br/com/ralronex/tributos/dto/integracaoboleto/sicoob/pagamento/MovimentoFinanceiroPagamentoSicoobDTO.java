/*
 * Plain mutable data holder for one financial movement record, with identifiers as Long, dates as
 * text and amounts as BigDecimal.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok generates getters, setters, toString and equals/hashCode over every field, so BigDecimal
 * scale counts: 2.0 and 2.00 compare unequal.
 */
@Data
public class MovimentoFinanceiroPagamentoSicoobDTO {

	private String siglaMovimento;
	/**
	 * Dates stay as raw strings; nothing here parses or checks their format.
	 */
	private String dataInicioMovimento;
	private String dataFimMovimento;
	/**
	 * Wrapper Longs may be null when a value is absent.
	 */
	private Long numeroCliente;
	private Long numeroContrato;
	private Long modalidade;
	private Long numeroTitulo;
	private String seuNumero;
	private String dataVencimentoTitulo;
	private BigDecimal valorTitulo;
	private String codigoBarras;
	private Long numeroContaCorrente;
	private BigDecimal valorTarifaMovimento;
	private BigDecimal valorAbatimento;
	private String dataMovimentoLiquidacao;
	private String dataLiquidacao;
	private String dataPrevisaoCredito;
	private Long numeroBancoRecebedor;
	private Long numeroAgenciaRecebedora;
	private Long idTipoOpFinanceira;
	private String tipoOpFinanceira;
	private BigDecimal valorDesconto;
	private BigDecimal valorMora;
	private BigDecimal valorLiquido;
	private Long numeroContratoCobranca;
	
}
