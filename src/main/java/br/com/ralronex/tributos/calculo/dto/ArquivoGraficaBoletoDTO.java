/*
 * Holds one boleto's data for a print file, with Lombok-generated accessors. Custom getters derive
 * the digitable line from five field parts and a revenue flag from the payment type. Tributes
 * arrive as one string, which ArquivoGraficaTributoDTO parses.
 */
package br.com.ralronex.tributos.calculo.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class ArquivoGraficaBoletoDTO {
	private Long idItemLoteImpressao;
	private String tipoFormaPagamento;
	private Long identificador;
	private LocalDate dataVencimento;
	private BigDecimal valorPrincipal;
	private BigDecimal valorLiquido;
	private String codigoBarras;
	private String nossoNumero;
	private String dvNossoNumero;
	private String carne;
	private String banco;
	private String agencia;
	private String codigoCedente;
	private String formaPagamento;
	private String campo1;
	private String campo2;
	private String campo3;
	private String campo4;
	private String campo5;
	private String textoQrCode;
	private List<ArquivoGraficaTributoDTO> tributosBoleto = new ArrayList<>();

	/**
	 * Joins the parts in order with no separator and skips nulls, so a null campo5 yields just the
	 * first four parts joined.
	 */
	public String getLinhaDigitavel() {
		return Stream.of(campo1, campo2, campo3, campo4, campo5)
				.filter(Objects::nonNull)
				.collect(Collectors.joining());
	}

	public String getInformacaoValorReceita() {
		// Requires a non-null tipoFormaPagamento. Only an exact "U" gives "1", so "u" gives "0".
		return tipoFormaPagamento.equals("U") ? "1" : "0";
	}

	/**
	 * Appends to the existing list instead of replacing it, so repeated calls accumulate entries.
	 */
	public void setTributosBoleto(String tributosBoleto) {
		this.tributosBoleto.addAll(ArquivoGraficaTributoDTO.stringToList(tributosBoleto));
	}

}
