/*
 * Carries the data of one debt installment between layers: its identifying keys, register and book
 * entries, notary and protest links, dates, status and amount. Lombok generates getters, setters,
 * equals, hashCode and toString, and Bean Validation annotations mark the required keys and limit
 * the court-case number length.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * The generated equals and hashCode compare every field, including the nested livro, cartorio and
 * negativacao objects, so two instances with the same id but other differing values are unequal.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DebitoDetalheParcelasDTO {

    @NotNull(message = "Id é obrigatório para a Débito Parcela")
    private Long id;

    @NotNull(message = "Entidade é obrigatório para a Débito Parcela")
    private Long entidade;

    @NotNull(message = "Exercício é obrigatório para a Débito Parcela")
    private Long exercicio;

    @NotNull(message = "Tipo Cadastro é obrigatório para a Débito Parcela")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro Geral é obrigatório para a Débito Parcela")
    private Long cadastroGeral;

    private String nomeCadastro;

    @NotNull(message = "Dívida é obrigatório para a Débito Parcela")
    private Long divida;

    private String dividaDescricao;

    @NotNull(message = "Subdivida é obrigatório para a Débito Parcela")
    private Long subDivida;

    @NotNull(message = "Parcela é obrigatório para a Débito Parcela")
    private Long parcela;

    private Long parcelaInicio;

    private Long parcelaFim;

    private Long situacaoLegal;

    private Long numeroLivro;

    private Long exercicioLivroId;

    private LivroDTO livro;

    private Long numeroFolha;

    private Long numeroInscricao;

    private LocalDate dataDividaAtiva;

    private LocalDate dataDistribuicao;

    private Long numeroDistribuicao;

    /**
     * The id and the cartorio object are set independently; nothing here keeps them matching.
     */
    private Long idCartorio;

    private Cartorio cartorio;

    private Long situacaoDebito;

    private String situacaoDebitoDescricao;

    private LocalDate dataVencimento;

    private LocalDate dataSituacao;

    private Long tipoSituacao;

    private String siglaSituacaoParcela;

    private String tipoSituacaoParcelaDesc;

    private Long mesReferencia;

    private Long anoReferencia;

    private LocalDate dataAjuizamento;

    /**
     * A null value passes this check; only strings longer than 30 characters fail.
     */
    @Length(max = 30)
    private String processoJudicial;

    /**
     * Starts at zero, so an instance that never sets the amount reports 0 rather than null, though
     * the setter still accepts null.
     */
    private BigDecimal valorParcela = BigDecimal.ZERO;

    private Long idProtesto;

    private Boolean exclusaoLogica;

    private LocalDate dataCorrecao;

    private LocalDate dataNegativacao;

    private Long idNegativacao;

    private NegativacaoResumoDTO negativacao;
}
