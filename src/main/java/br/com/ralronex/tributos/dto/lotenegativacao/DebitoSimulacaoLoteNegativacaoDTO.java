/*
 * Mutable data carrier with one debt record's identifiers, dates, status codes, debtor data and
 * amounts; Lombok generates its accessors, and the defaults below decide which fields start
 * non-null.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, toString, and equals/hashCode over every field listed here.
 */
@Data
public class DebitoSimulacaoLoteNegativacaoDTO {

	private Long exercicioLivro;

	private Long livro;

	private Long numeroInscricao;

	private Long numeroFolha;

	private Long sequencia;

	private Long exercicioDebito;

	private Long tipoCadastro;

	private Long cadastroGeral;

	private Long divida;

	private Long subDivida;

	private Long parcela;

	private LocalDate dataLancamento;

	private LocalDate dataVencimento;

	private Long situacaoDebito;

	private Long situacaoLegal;

	private Long tipoSituacaoParcela;

	private LocalDate dataDividaAtiva;

	private LocalDate dataPrimeiraParcela;

	private LocalDate dataCorrecao;

	private LocalDate dataCorrecaoParcela;

	private LocalDate dataCorrecaoIgpm;

	private Long formaCorrecao;

	/**
	 * Both flags start as FALSE, so their getters return non-null unless a setter stores null;
	 * cdaIndividual has no default and starts null.
	 */
	private Boolean parcelado = Boolean.FALSE;

	private Boolean reparcelado = Boolean.FALSE;

	private String tributo;

	private Long pessoa;

	private String nome;

	private String cnpjCpf;

	private String tipoPessoa;

	/**
	 * All four amounts start at zero, so adding them needs no null checks unless a setter stores
	 * null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

	private BigDecimal valorMulta = BigDecimal.ZERO;

	private BigDecimal valorCorrecao = BigDecimal.ZERO;

	private Long idDebito;

	private Boolean cdaIndividual;

	private String descricaoDivida;
	
	private Long idDivida;
	
	private Long idDebitoParcelaTributo;
	
	private Long idCadastroGeral;

}
