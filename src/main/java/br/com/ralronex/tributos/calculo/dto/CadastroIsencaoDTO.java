/*
 * Holds a registration's exemption and reduction settings for four tribute kinds (imposto, taxa,
 * contribuição, receitas não tributáveis) and decides, for a given ClassificacaoTipoTributo,
 * whether an exemption applies. Each kind has a pair of predicates. The Contabiliza variant needs
 * both the isento and contabiliza flags true. The plain variant needs isento true and contabiliza
 * not true, so for one kind and classification at most one of the pair returns true. Every flag is
 * read through Boolean.TRUE.equals, so a null flag acts as false.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CadastroIsencaoDTO {

    private Long            idCadastro;
    private Long            isencao;
    private Boolean         isentoImposto;
    private Boolean         contabilizaImposto;
    private Boolean         reducaoImposto;
    /**
     * Starts at zero rather than null, so an unset reduction reads as zero; the taxa, contribuição
     * and receitas reduction values use the same default.
     */
    private BigDecimal      valorReducaoImposto                 = BigDecimal.ZERO;
    private Boolean         isentoTaxa;
    private Boolean         contabilizaTaxa;
    private Boolean         reducaoTaxa;
    private BigDecimal      valorReducaoTaxa                    = BigDecimal.ZERO;
    private Boolean         isentoContribuicao;
    private Boolean         contabilizaContribuicao;
    private Boolean         reducaoContribuicao;
    private BigDecimal      valorReducaoContribuicao            = BigDecimal.ZERO;
    private Boolean         isentoReceitasNaoTributaveis;
    private Boolean         contabilizaReceitasNaoTributaveis;
    private Boolean         reducaoReceitasNaoTributaveis;
    private BigDecimal      valorReducaoReceitasNaoTrib         = BigDecimal.ZERO;

    /**
     * True only when the registration is exempt from imposto, that exemption is marked to be
     * accounted for, and the classification is an imposto. classificacao must not be null once the
     * first two checks pass, because it is dereferenced then.
     */
    public Boolean aplicaIsencaoContabilizaImposto(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoImposto)
                && Boolean.TRUE.equals(contabilizaImposto)
                && Boolean.TRUE.equals(classificacao.isImposto());
    }

    public Boolean aplicaIsencaoContabilizaTaxa(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoTaxa)
                && Boolean.TRUE.equals(contabilizaTaxa)
                && Boolean.TRUE.equals(classificacao.isTaxa());
    }

    public Boolean aplicaIsencaoContabilizaContribuicao(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoContribuicao)
                && Boolean.TRUE.equals(contabilizaContribuicao)
                && Boolean.TRUE.equals(classificacao.isContribuicao());
    }

    public Boolean aplicaIsencaoContabilizaReceitasNaoTributaveis(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoReceitasNaoTributaveis)
                && Boolean.TRUE.equals(contabilizaReceitasNaoTributaveis)
                && Boolean.TRUE.equals(classificacao.isReceitaNaoTributavel());
    }

    /**
     * Complement of aplicaIsencaoContabilizaImposto, where false and null contabilizaImposto both
     * pass: isentoImposto true, contabilizaImposto null and an imposto classification give true
     * here and false there.
     */
    public Boolean aplicaIsencaoImposto(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoImposto)
                && !Boolean.TRUE.equals(contabilizaImposto)
                && Boolean.TRUE.equals(classificacao.isImposto());
    }

    public Boolean aplicaIsencaoTaxa(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoTaxa)
                && !Boolean.TRUE.equals(contabilizaTaxa)
                && Boolean.TRUE.equals(classificacao.isTaxa());
    }

    public Boolean aplicaIsencaoContribuicao(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoContribuicao)
                && !Boolean.TRUE.equals(contabilizaContribuicao)
                && Boolean.TRUE.equals(classificacao.isContribuicao());
    }

    /**
     * Same split for receitas não tributáveis, checked against
     * classificacao.isReceitaNaoTributavel().
     */
    public Boolean aplicaIsencaoReceitasNaoTributaveis(ClassificacaoTipoTributo classificacao) {
        return Boolean.TRUE.equals(isentoReceitasNaoTributaveis)
                && !Boolean.TRUE.equals(contabilizaReceitasNaoTributaveis)
                && Boolean.TRUE.equals(classificacao.isReceitaNaoTributavel());
    }

}
