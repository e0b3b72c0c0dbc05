/*
 * Builds a SQL condition fragment that selects which debts go into a negativação lot, from the
 * filter fields held in this DTO. filtro() returns the fragment with named placeholders for
 * parameter binding, and filterWithValues() returns the same text with those placeholders replaced
 * by literal values. Each clause starts with " and", so the fragment must be appended after an
 * existing where condition in a query that defines the aliases tdpr, tdp and cg. Optional fields
 * add clauses only when set, while the type, cadastro and exclusion clauses are always present.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Dados do filtro para a criação do lote de negativação
 */
@Data
public class GeracaoLoteNegativacaoDTO {

    /**
     * Shared opening for the clauses that wrap a MultiValueFilter result, so each one stays
     * enclosed in its own parentheses.
     */
    private static final String START_AND_FILTER = " and (";

    /**
     * Always bound to :tipoCadastro, since that clause is emitted unconditionally.
     */
    @NotNull
    private TipoCadastro tipoCadastro;
    /**
     * Always passed to MultiValueFilter for tdpr.cadastrogeral; unlike the divida and ano fields,
     * it is not checked for blank first.
     */
    @NotNull
    private String cadastroGeral;
    private String anoDivida;
    private String divida;
    private String subDivida;
    private LivroDTO livro;
    private Pessoa pessoa;
    private LocalDate vencimentoInicial;
    private LocalDate vencimentoFinal;
    private ConvenioNegativacao convenioNegativacao;
    private LocalDate vencimentoBaseInicial;
    private LocalDate vencimentoBaseFinal;
    private String anoBase;
    /**
     * Defaults to FALSE, so without a choice only situacaolegal 1 is selected.
     */
    private Boolean incluirDebitosAjuizado = Boolean.FALSE;
    private Boolean incluirDebitosAjuizadoBase = Boolean.FALSE;
    private BigDecimal valorMinimo;

    /**
     * Placeholder form, meant for a caller that binds each named parameter present in the text.
     */
    public String filtro() {
        return buildFiltroDebito();
    }

    /**
     * Calls buildFiltroDebito and replaces each placeholder by text, with dates quoted, for
     * example vencimentoInicial 2023-01-31 becomes '2023-01-31'. A null field yields an empty
     * string, but only :tipoCadastro appears whatever the field holds; the other placeholders
     * appear only when their field is set.
     */
    public String filterWithValues() {
        return buildFiltroDebito()
                .replace(":tipoCadastro", Objects.nonNull(getTipoCadastro()) ? getTipoCadastro().getValue().toString() : "")
                .replace(":livro", Objects.nonNull(getLivro()) ? getLivro().getLivro().toString() : "")
                .replace(":exercicioLivro", Objects.nonNull(getLivro()) ? getLivro().getExercicio().toString() : "")
                .replace(":pessoa", Objects.nonNull(getPessoa()) ? getPessoa().getId().toString() : "")
                .replace(":dataVencimentoInicial", Objects.nonNull(getVencimentoInicial()) ? StringUtils.wrap(getVencimentoInicial().toString(), "'") : "")
                .replace(":dataVencimentoFinal", Objects.nonNull(getVencimentoFinal()) ? StringUtils.wrap(getVencimentoFinal().toString(), "'") : "")
                .replace(":dataVencimentoBaseInicial", Objects.nonNull(getVencimentoBaseInicial()) ? StringUtils.wrap(getVencimentoBaseInicial().toString(), "'") : "")
                .replace(":dataVencimentoBaseFinal", Objects.nonNull(getVencimentoBaseFinal()) ? StringUtils.wrap(getVencimentoBaseFinal().toString(), "'") : "");
    }

    /**
     * Clause order follows the appends below; the base filter block comes last because its
     * subquery reads the tdp row already restricted by the earlier clauses.
     */
    private String buildFiltroDebito() {
        StringBuilder dtoParams = new StringBuilder();
        // Compares with a placeholder, so the result is valid SQL only after binding or after
        // filterWithValues.
        dtoParams.append(" and (tdpr.tipocadastro = :tipoCadastro) ");
        dtoParams.append(START_AND_FILTER)
                .append(MultiValueFilter.generateFilters(getCadastroGeral(), "tdpr.cadastrogeral"))
                .append(")");

        // Blank values are skipped, so an empty or whitespace-only divida adds no guiarecolhimento
        // filter.
        if (org.apache.commons.lang.StringUtils.isNotBlank(getDivida())) {
            dtoParams.append(START_AND_FILTER)
                    .append(MultiValueFilter.generateFilters(getDivida(), "tdpr.guiarecolhimento"))
                    .append(")");
        }

        if (org.apache.commons.lang.StringUtils.isNotBlank(getAnoDivida())) {
            dtoParams.append(START_AND_FILTER)
                    .append(MultiValueFilter.generateFilters(getAnoDivida(), "tdpr.exercicio"))
                    .append(")");
        }

        if (org.apache.commons.lang.StringUtils.isNotBlank(getSubDivida())) {
            dtoParams.append(START_AND_FILTER)
                    .append(MultiValueFilter.generateFilters(getSubDivida(), "tdpr.subdivida"))
                    .append(")");
        }

        // With incluirDebitosAjuizado true this appends " and (tdp.situacaolegal in (1,2))",
        // otherwise " and (tdp.situacaolegal = 1)".
        dtoParams.append(" and (tdp.situacaolegal ").append(getIncluirDebitosAjuizado() ? "in (1,2))" : "= 1)");

        // Livro and its exercicio are always filtered together, and filterWithValues fills both
        // from the same LivroDTO.
        if (Objects.nonNull(getLivro())) {
            dtoParams.append(" and (tdp.livro = :livro and tdp.exerciciolivro = :exercicioLivro)");
        }

        if (Objects.nonNull(getPessoa())) {
            dtoParams.append(" and (cg.pessoa = :pessoa)");
        }

        // The start and end dates are independent, so either bound can be given alone to get an
        // open range.
        if (Objects.nonNull(getVencimentoInicial())) {
            dtoParams.append(" and (tdp.datavencimento >= :dataVencimentoInicial)");
        }

        if (Objects.nonNull(getVencimentoFinal())) {
            dtoParams.append(" and (tdp.datavencimento <= :dataVencimentoFinal)");
        }

        // Ignora débitos já incluídos em lote de negativação ainda ativo
        dtoParams.append(" and not exists (" +
                "     select 1" +
                "     from triblotenegativacaoitemdetalhe tlnid" +
                "     join triblotenegativacaoitem tlni" +
                "         on tlni.id = tlnid.itemlote" +
                "     join triblotenegativacao tln" +
                "         on tln.id = tlni.lote" +
                "     left join tribnegativacao tn" +
                "         on tn.id = tlni.negativacao" +
                "     where tlnid.iddebitoparcelareceita = tdpr.idDebitoParcelaReceita" +
                "       and tln.situacao not in ('LOTE_EXCLUIDO','NEGATIVACOES_EXCLUIDAS')" +
                "       and coalesce(tn.situacao, 'GERADA') not in ('CANCELADA','EXCLUIDO_REGISTRO')) ");

        // Ignora débitos com negativação gerada ou registrada
        dtoParams.append(" and not exists (select 1 " +
                "                            from tribnegativacaoitem tni " +
                "                           inner join tribnegativacao tn " +
                "                              on tn.id = tni.negativacao " +
                "                           where tni.iddebitoparcelareceita = tdpr.idDebitoParcelaReceita " +
                "                             and tn.situacao in ('GERADA', 'REGISTRADA')) ");

        // Ignora débitos com contencioso de situação 'A'
        dtoParams.append(" and not exists ( select 1 " +
                "                   from tribcontenciosodebito  tcd " +
                "                  where tcd.situacao = 'A' " +
                "                    and tcd.entidade = tdpr.entidade " +
                "                    and tcd.exercicio = tdpr.exercicio " +
                "                    and tcd.tipocadastro = tdpr.tipocadastro " +
                "                    and tcd.cadastrogeral = tdpr.cadastrogeral " +
                "                    and tcd.guiarecolhimento = tdpr.guiarecolhimento " +
                "                    and tcd.subdivida = tdpr.subdivida ) ");

        // The exists subquery is added only when at least one base field is set; otherwise no
        // condition on other installments of the same cadastro applies.
        if (hasFilterBase()) {
            // Exige que o cadastro possua parcela em aberto que atenda aos filtros base
            dtoParams.append(" and (exists ( select 1 " +
                    "                         from tribdebitoparcela dpex " +
                    "                         join tribdebito tdex on dpex.entidade          = tdex.entidade " +
                    "                                              and dpex.exercicio        = tdex.exercicio " +
                    "                                              and dpex.tipocadastro     = tdex.tipocadastro " +
                    "                                              and dpex.cadastrogeral    = tdex.cadastrogeral " +
                    "                                              and dpex.guiarecolhimento = tdex.guiarecolhimento " +
                    "                                              and dpex.subdivida        = tdex.subdivida " +
                    "               left outer join tribsituacaoparcela tspp on tspp.situacaoparcela = dpex.situacaodebito " +
                    "               left outer join tribtiposituacaoparcela ttspp on ttspp.tiposituacaoparcela = tspp.tiposituacaoparcela " +
                    "              where dpex.entidade = tdp.entidade " +
                    "                and dpex.tipocadastro = tdp.tipocadastro " +
                    "                and dpex.cadastrogeral = tdp.cadastrogeral " +
                    "                and ttspp.tipo = 'A' ");

            // The base dates limit dpex, the other installments of the same cadastro, not the debt
            // row being selected.
            if (Objects.nonNull(getVencimentoBaseInicial())) {
                dtoParams.append(" and (dpex.datavencimento >= :dataVencimentoBaseInicial) ");
            }

            if (Objects.nonNull(getVencimentoBaseFinal())) {
                dtoParams.append(" and (dpex.datavencimento <= :dataVencimentoBaseFinal)");
            }

            // When set, the installment found must have situacaolegal 2; this does not widen the
            // match the way incluirDebitosAjuizado does.
            if (getIncluirDebitosAjuizadoBase()) {
                dtoParams.append(" and (dpex.situacaolegal = 2)");
            }

            // anoBase and divida are written with the literal " and (" instead of
            // START_AND_FILTER, which yields the same text.
            if (org.apache.commons.lang.StringUtils.isNotBlank(getAnoBase())) {
                dtoParams.append(" and (")
                        .append(MultiValueFilter.generateFilters(getAnoBase(), "dpex.exercicio"))
                        .append(")");
            }

            // The divida value is reused here, so the base installment must also match the same
            // guiarecolhimento values as the main filter.
            if (org.apache.commons.lang.StringUtils.isNotBlank(getDivida())) {
                dtoParams.append(" and (")
                        .append(MultiValueFilter.generateFilters(getDivida(), "dpex.guiarecolhimento"))
                        .append(")");
            }

            // Closes both the exists subquery and the parenthesis opened before it; every branch
            // above only adds complete clauses, so this balances the block.
            dtoParams.append("))");
        }

        return dtoParams.toString();
    }

    /**
     * True when any one of the base fields is set; it must list the same fields checked inside the
     * block, or the exists would be added with fewer conditions than expected.
     */
    private boolean hasFilterBase() {
        return Objects.nonNull(getVencimentoBaseInicial()) ||
                Objects.nonNull(getVencimentoBaseFinal()) ||
                getIncluirDebitosAjuizadoBase() ||
                org.apache.commons.lang.StringUtils.isNotBlank(getAnoBase());
    }
}
