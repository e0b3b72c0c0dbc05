/*
 * Mutable holder for one debt row split by installment and tax. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString over every field, so two instances with equal field
 * values compare equal.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class GeraLivroDebitoParcelaTributoDTO {

	private Long idDebito;
	private Long idDebitoParcelaTributo;
	private Long entidade;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long idCadastroGeral;
	private Long divida;
	private String tipoDivida;
	private String descricaoDivida;
	private Long idDivida;
	private Long subDivida;
	private Long parcela;
	private String tributo;
	private LocalDate dataVencimento;
	private LocalDate dataLancamento;
	private LocalDate dataPrimeiraParcela;
	private LocalDate minDataVencimentoParcela;
	private LocalDate dataCorrecaoIgpm;
	private LocalDate dataCorrecaoParcela;
	private LocalDate dataDividaAtiva;
	private Long situacaoLegal;
	private Long formaCorrecao;
	private Long pessoa;
	private String pessoaNome;
	private String cnpjCpf;
	/**
	 * Boxed Boolean, so these flags stay null until set, and unboxing an unset one throws
	 * NullPointerException.
	 */
	private Boolean parcelado;
	private Boolean reparcelado;
	/**
	 * The five amounts start at BigDecimal.ZERO rather than null, so arithmetic on an unset amount
	 * works, though a setter can still store null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private BigDecimal valorTotal = BigDecimal.ZERO;
	private Long situacaoDebito;
	private Long novaSubDivida;

}
