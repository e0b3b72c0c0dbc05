/*
 * Builds the SQL filter for a query of negotiated debt payments from the bound request fields.
 * buildWhere calls one append method per field in a fixed order. Each method adds a fragment that
 * starts with " and " only when its field is set. Type and registry are always added. Fragments
 * refer to the aliases tdp, tdpr and tp, and to the named parameters :DATAVENCIMENTOINICIAL and
 * :DATAVENCIMENTOFINAL, so the caller's query must define those aliases and bind those parameters.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

@Data
public class FiltroConsultaDebitoPagamentoNegociado {

    /**
     * buildWhere adds tipoCadastro and cadastroGeral with no null check, so a null tipoCadastro
     * makes appendTipoCadastro throw NullPointerException.
     */
    @NotNull
    private TipoCadastro tipoCadastro;
    @NotNull
    private String cadastroGeral;
    /**
     * Required, but buildWhere never reads it.
     */
    @NotNull
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataReferencia;
    private String exercicio;
    private String divida;
    private String subDivida;
    private String parcela;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataVencimentoInicial;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataVencimentoFinal;
    private String anoCDA;
    private String numeroCDA;
    private Long situacaoLegal;
    private Long exercicioFormaPagamento;
    private String anoContrato;
    private String numeroContrato;

    /**
     * Every fragment starts with this separator, so a non-empty result also starts with " and ".
     * It must follow an existing condition, as in "where x = 1" + buildWhere().
     */
    private static final String AND = " and ";
    private String addAnd(String clause) {
        return AND + clause;
    }

    /**
     * With tipoCadastro value 1, cadastroGeral "10" and only situacaoLegal 3 set, the result holds
     * the cadastroGeral fragment, then " and tdp.tipocadastro = 1", then " and tdp.situacaolegal =
     * 3". Empty optional fields add nothing.
     */
    public String buildWhere() {
        StringBuilder clause = new StringBuilder();

        appendCadastroGeral(clause);
        appendTipoCadastro(clause);
        appendSituacaoLegal(clause);
        appendExercicio(clause);
        appendDivida(clause);
        appendSubDivida(clause);
        appendParcela(clause);
        appendDataVencimentoInicial(clause);
        appendDataVencimentoFinal(clause);
        appendNumeroAnoCda(clause);
        appendAnoContrato(clause);
        appendNumeroContrato(clause);
        return clause.toString();
    }

    /**
     * Only the contract filters use the tp alias.
     */
    private void appendAnoContrato(StringBuilder clause) {
        if (StringUtils.isNotBlank(anoContrato))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(anoContrato, "tp.anocontrato")));
    }
    private void appendNumeroContrato(StringBuilder clause) {
        if (StringUtils.isNotBlank(numeroContrato))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(numeroContrato, "tp.numerocontrato")));
    }

    /**
     * The fragment is added only when both values are numeric; isNumeric is false for null and for
     * empty text. For "2020" and "15" it adds an EXISTS on tdpr with tdida.exercicio = 2020 and
     * tdida.documento = 15.
     */
    private void appendNumeroAnoCda(StringBuilder clause) {
        // values are written into the SQL text, so only plain digits are accepted
        if (StringUtils.isNumeric(anoCDA) && StringUtils.isNumeric(numeroCDA)) {
            clause.append(String.format(
                " AND EXISTS ("+
                " SELECT 1 FROM tribdocumentoitemdividaativa tdida"+
                " WHERE tdida.entidade = tdpr.entidade"+
                " AND tdida.exerciciodebito = tdpr.exercicio"+
                " AND tdida.tipocadastro = tdpr.tipocadastro"+
                " AND tdida.cadastrogeral = tdpr.cadastrogeral"+
                " AND tdida.guiarecolhimento = tdpr.guiarecolhimento"+
                " AND tdida.subdivida = tdpr.subdivida"+
                " AND tdida.parcela = tdpr.parcela"+
                " AND tdida.receita = tdpr.receita"+
                " AND tdida.exercicio = %s"+
                " AND tdida.tipodocumento = 26"+
                " AND tdida.documento = %s"+
                ")",
                anoCDA, numeroCDA
            ));
        }
    }

    /**
     * Inclusive upper bound. The named parameter appears only when the date is set, so the caller
     * must bind it under that same condition.
     */
    private void appendDataVencimentoFinal(StringBuilder clause) {
        if (Objects.nonNull(dataVencimentoFinal))
            clause.append(addAnd("tdp.datavencimento <= :DATAVENCIMENTOFINAL"));
    }

    /**
     * Inclusive lower bound, bound the same way as the final date.
     */
    private void appendDataVencimentoInicial(StringBuilder clause) {
        if (Objects.nonNull(dataVencimentoInicial))
            clause.append(addAnd("tdp.datavencimento >= :DATAVENCIMENTOINICIAL"));
    }

    private void appendParcela(StringBuilder clause) {
        if (StringUtils.isNotBlank(parcela))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(parcela, "tdp.parcela")));
    }

    private void appendSubDivida(StringBuilder clause) {
        if (StringUtils.isNotBlank(subDivida))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(subDivida, "tdp.subdivida")));
    }

    private void appendDivida(StringBuilder clause) {
        if (StringUtils.isNotBlank(divida))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(divida, "tdp.guiarecolhimento")));
    }

    private void appendExercicio(StringBuilder clause) {
        if (StringUtils.isNotBlank(exercicio))
            clause.append(addAnd(MultiValueFilter
                .generateFilters(exercicio, "tdp.exercicio")));
    }

    /**
     * %d writes the Long in decimal, so 3 gives " and tdp.situacaolegal = 3".
     */
    private void appendSituacaoLegal(StringBuilder clause) {
        if (Objects.nonNull(situacaoLegal))
            clause.append(addAnd(String.format("tdp.situacaolegal = %d", situacaoLegal)));
    }

    private void appendTipoCadastro(StringBuilder clause) {
        clause.append(addAnd(String.format("tdp.tipocadastro = %d", tipoCadastro.getValue())));
    }

    /**
     * The optional fields check for blank values first, but this one has no check.
     */
    private void appendCadastroGeral(StringBuilder clause) {
        clause.append(addAnd(MultiValueFilter
            .generateFilters(cadastroGeral, "tdp.cadastrogeral")));
    }

}
