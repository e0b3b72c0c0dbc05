/*
 * Mutable data holder for one debt record: identifiers, amounts with interest, penalty and
 * correction, and the relevant dates. Lombok generates its accessors, toString, equals/hashCode
 * and a no-arg constructor; callers create it empty and fill it through setters.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.core.converter.BooleanToStringConverter;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Convert;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * equals and hashCode cover every field, so changing a field after storing an instance in a
 * hash-based collection changes its hash.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DebitoGeracaoDividaAtivaAvulsaDTO {
    private Long sequencia;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicioLivro;
    private Long livro;
    private Long entidade;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long exercicioDebito;
    private Long subdivida;
    private String receita;
    private Long parcela;
    private BigDecimal valor;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private Long numeroInscricao;
    private Long numeroFolha;
    private Long pessoa;
    private LocalDate dataLancamento;
    private LocalDate dataPrimeiraParcela;
    private LocalDate dataVencimento;
    private LocalDate dataCorrecaoIgpm;
    private LocalDate dataCorrecaoParcela;
    private LocalDate dataDividaAtiva;
    private Long formaCorrecao;

    /**
     * Starts as FALSE so a freshly constructed instance reads false, not null; the setter still
     * accepts null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean parcelado = Boolean.FALSE;

    /**
     * Defaults to NO_EXERCICIO until a setter replaces it.
     */
    private SituacaoLegal situacaoLegal = SituacaoLegal.NO_EXERCICIO;
    private Long dividaId;
    private String descricaoGuia;
    private String apelido;
    private String tipoguiarecolhimento;

    /**
     * Starts as FALSE, like parcelado.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean inativo = Boolean.FALSE;
}
