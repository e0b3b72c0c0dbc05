/*
 * Holds one row of identifiers, dates, status codes and monetary amounts as a mutable bean with no
 * logic of its own; Lombok generates its accessors, equals, hashCode and toString from every
 * field.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoConstituidoItemDTO {

    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
    private String nomePessoa;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private Long idDebitoTributo;
    private String tributo;
    private Long tipoTributo;
    private String tipoTributoDescricao;
    /**
     * Every date field starts null and holds a calendar date with no time or zone.
     */
    private LocalDate dataReferencia;
    private LocalDate dataPrimeiraParcela;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    private LocalDate dataCorrecaoIgpm;
    private LocalDate dataCorrecaoParcela;
    private LocalDate dataDividaAtiva;
    private Long situacaoLegal;
    /**
     * Amounts start at zero, so a new instance can be summed without null checks, though setters
     * still accept null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorOriginal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorLiquido = BigDecimal.ZERO;
    private Long formaCorrecao;
    /**
     * Wrapper Booleans start null, so unset differs from false, and unboxing an unset value
     * throws.
     */
    private Boolean parcelado;
    private Boolean reparcelado;
    private Long tipoSituacaoParcela;
    private String situacaoDebitoDescricao;
    private String situacaoDebitoSigla;
    /**
     * This amount also defaults to zero, like the other amounts.
     */
    private BigDecimal valorHonorario = BigDecimal.ZERO;
}
