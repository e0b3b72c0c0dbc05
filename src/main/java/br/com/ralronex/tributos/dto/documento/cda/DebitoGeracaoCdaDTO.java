/*
 * Carries one debt installment's data for CDA generation: its book and page position, tax
 * classification, dates, debtor identity and amounts. Lombok's @Data supplies accessors, equals,
 * hashCode and toString, and the one method derives a grouping key from four of the fields.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoGeracaoCdaDTO {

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
	private LocalDate dataPrimeiraParcela;
	private LocalDate dataCorrecao;
	private LocalDate dataCorrecaoParcela;
	private LocalDate dataCorrecaoIgpm;
	private LocalDate dataDividaAtiva;
	private Long formaCorrecao;
	/**
	 * Both flags start as FALSE rather than null, so an unset instance unboxes without failing.
	 */
	private Boolean parcelado = Boolean.FALSE;
	private Boolean reparcelado = Boolean.FALSE;
	private String tributo;
	private Long pessoa;
	private String nome;
	private String cnpjCpf;
	private String tipoPessoa;
	/**
	 * All four amounts start at zero rather than null, so arithmetic on an unset instance does not
	 * fail.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private Long idDebito;
	/**
	 * No default here, so this stays null until set and reaches the grouping key as null.
	 */
	private Boolean cdaIndividual;
	private String descricaoDivida;
	private Long idDivida;
	private Long idDebitoParcelaTributo;
	private Long idCadastroGeral;

	/**
	 * Passes tipoCadastro, cadastroGeral, cdaIndividual and idCadastroGeral to
	 * DebitoCdaAgrupadorDTO.from.
	 */
	public DebitoCdaAgrupadorDTO toDebitoCdaAgrupador() {
		return DebitoCdaAgrupadorDTO.from(tipoCadastro, cadastroGeral, cdaIndividual, getIdCadastroGeral());
	}

}
