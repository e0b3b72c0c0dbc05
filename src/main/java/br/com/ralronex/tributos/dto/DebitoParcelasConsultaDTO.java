/*
 * Carries one installment of a debt between layers and derives status values for display. Lombok
 * supplies the accessors for the stored fields. getProtestado treats a positive idProtesto as
 * protested. getSituacao and getSituacaoSigla pass the situation text, legal situation,
 * installment flags and protest flag to SituacaoDebitoUtils, or return an empty string when
 * parcela is null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.util.SituacaoDebitoUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class DebitoParcelasConsultaDTO {

    /**
     * These NotNull rules apply only when a Bean Validation validator checks the object; fields
     * without them may stay null.
     */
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

    private Long situacaoLegal;

    private Long livro;

    private Long exercicioLivro;

    private Long numeroFolha;

    private Long numeroInscricao;

    private LocalDate dataDividaAtiva;

    private LocalDate dataDistribuicao;

    private Long numeroDistribuicao;

    private Long idCartorio;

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

    private String processoJudicial;

    /**
     * Starts at zero rather than null, so an unset value reads as zero.
     */
    private BigDecimal valorParcela = BigDecimal.ZERO;

    private Long idProtesto;

    private Boolean parcelado;

    private Boolean reparcelado;

    private LocalDate dataLancamento;

    /**
     * A null or non-positive idProtesto gives false; for example 15 gives true and 0 gives false.
     */
    public Boolean getProtestado() {
        return Optional.ofNullable(idProtesto).map(this::greaterThanZero).orElse(false);
    }

    /**
     * When parcela is set, situacaoLegal is unboxed with intValue, so it must also be set.
     */
    public String getSituacao() {
        if (Objects.nonNull(parcela)) {
            return SituacaoDebitoUtils.getDescricaoSituacao(situacaoDebitoDescricao,
                    SituacaoLegal.fromValue(situacaoLegal.intValue()),
                    parcelado,
                    reparcelado,
                    getProtestado()
            );
        }
        return "";
    }

    /**
     * Same inputs as getSituacao, but the installment sigla is passed instead of the description.
     */
    public String getSituacaoSigla() {
        if (Objects.nonNull(parcela)) {
            return SituacaoDebitoUtils.getSiglaSituacao(siglaSituacaoParcela,
                    SituacaoLegal.fromValue(situacaoLegal.intValue()),
                    parcelado,
                    reparcelado,
                    getProtestado()
            );
        }
        return "";
    }

    /**
     * Reached only through Optional.map, which skips null, so the unboxing here always has a
     * value.
     */
    private Boolean greaterThanZero(Long value) {
        return value > 0;
    }

}
