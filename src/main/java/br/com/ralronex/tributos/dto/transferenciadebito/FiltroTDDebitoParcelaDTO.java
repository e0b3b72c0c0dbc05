/*
 * Builds the filter for a search over debt installments, as a SQL condition fragment plus a
 * matching set of named parameters for Spring JDBC. buildWhere and buildParams must be used as a
 * pair. Each optional clause is emitted only when its field is set, and its value is bound under
 * the same constant name with the same null check. Every clause starts with " and ", so the
 * fragment is only valid SQL when appended after an existing condition. The multi-value text
 * filters are inlined as returned by MultiValueFilter and bind no parameter.
 */
package br.com.ralronex.tributos.dto.transferenciadebito;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@Data
public class FiltroTDDebitoParcelaDTO {

    /**
     * Validation matters here because this clause and the next are always emitted and bound,
     * whatever the other fields hold.
     */
    @NotNull(message = "Deve ser informado o tipo de cadastro")
    private Long tipoCadastro;

    @NotNull(message = "Deve ser informado o código do cadastro")
    private Long cadastroGeral;

    /**
     * These four text fields pass through MultiValueFilter only when not blank, so null, empty and
     * whitespace-only values all mean no filter on that column.
     */
    private String exercicio;

    private String divida;

    private String subDivida;

    private String parcela;
    
    /**
     * Bound as its getCodigo() value rather than the enum itself.
     */
    private SituacaoLegal situacaoLegal;

    private LocalDate dataLancamentoInicial;

    private LocalDate dataLancamentoFinal;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;

    /**
     * Only Boolean.TRUE lifts the exclusion of installment and re-installment debts; FALSE and
     * null both keep it.
     */
    private Boolean permiteTransferirDebitosReparcelado;
    
    /**
     * The name constants serve both as the :placeholder in the SQL text and as the key in
     * buildParams, so each pair stays in step only while both sides use the same constant.
     */
    private static final String AND = " and ";
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String CADASTRO_GERAL = "cadastroGeral";
    private static final String SITUACAO_LEGAL = "situacaoLegal";
    private static final String DATA_LANCAMENTO_INICIAL = "dataLancamentoInicial";
    private static final String DATA_LANCAMENTO_FINAL = "dataLancamentoFinal";
    private static final String DATA_VENCIMENTO_INICIAL = "dataVencimentoInicial";
    private static final String DATA_VENCIMENTO_FINAL = "dataVencimentoFinal";
    
    {
        // Default set in an instance initializer so a newly built filter excludes parcelado and
        // reparcelado debts unless the caller opts in.
        permiteTransferirDebitosReparcelado = Boolean.FALSE;
    }
    
     
    /**
     * The clauses are joined in a fixed order. With only the required fields set and the default
     * flag, the result is " and ((...parcelado...)) and tribdebitoparcela.tipocadastro =
     * :tipoCadastro and tribdebitoparcela.cadastroGeral = :cadastroGeral".
     */
    public String buildWhere() {
        StringBuilder where = new StringBuilder();
        appendNotParceladoAndNotReparcelado(where);
        appendTipoCadastro(where);
        appendCadastroGeral(where);
        appendExercicio(where);
        appendDivida(where);
        appendSubDivida(where);
        appendParcela(where);
        appendSituacaoLegal(where);
        appendDataLancamentoInicial(where);
        appendDataLancamentoFinal(where);
        appendDataVencimentoInicial(where);
        appendDataVencimentoFinal(where);

        return  where.toString();
    }

    /**
     * Binds only the placeholders that buildWhere emitted for the same field state, so calling
     * both on an unchanged object keeps them consistent.
     */
    public MapSqlParameterSource buildParams(){
        MapSqlParameterSource params = new MapSqlParameterSource();
        addValueTipoCadastro(params);
        addValueCadastroGeral(params);
        addValueSituacaoLegal(params);
        addValueDataLancamentoInicial(params);
        addValueDataLancamentoFinal(params);
        addValueDataVencimentoInicial(params);
        addValueDataVencimentoFinal(params);
        return params;
    }

    private String addAnd(final String clause) {
        return AND + clause;
    }

    /**
     * A debt counts as not split unless its flag is exactly 'S'. A null column passes explicitly,
     * because "<> 'S'" alone would yield unknown for null and drop the row.
     */
    private void appendNotParceladoAndNotReparcelado(final StringBuilder where) {
        if(Boolean.TRUE.equals(permiteTransferirDebitosReparcelado)){
            return;
        }
        where.append(addAnd("((tribdebito.parcelado is null or tribdebito.parcelado <> 'S') and "
                + "(tribdebito.reparcelado is null or tribdebito.reparcelado <> 'S'))"));
    }

    private void appendTipoCadastro(final StringBuilder where) {
        where.append(addAnd(String.format("tribdebitoparcela.tipocadastro = :%s", TIPO_CADASTRO)));
    }

    private void appendCadastroGeral(final StringBuilder where) {
        where.append(addAnd(String.format("tribdebitoparcela.cadastroGeral = :%s", CADASTRO_GERAL)));
    }

    private void appendExercicio(final StringBuilder where) {
        if (StringUtils.isBlank(exercicio)) {
            return;
        }
        where.append(addAnd(MultiValueFilter.generateFilters(exercicio, "tribdebitoparcela.exercicio")));
    }

    /**
     * The divida filter targets the guiarecolhimento column, not a column named divida.
     */
    private void appendDivida(final StringBuilder where) {
        if (StringUtils.isBlank(divida)) {
            return;
        }
        where.append(addAnd(MultiValueFilter.generateFilters(divida, "tribdebitoparcela.guiarecolhimento")));
    }

    private void appendSubDivida(final StringBuilder where) {
        if (StringUtils.isBlank(subDivida)) {
            return;
        }
        where.append(addAnd(MultiValueFilter.generateFilters(subDivida, "tribdebitoparcela.subdivida")));
    }

    private void appendParcela(final StringBuilder where) {
        if (StringUtils.isBlank(parcela)) {
            return;
        }
        where.append(addAnd(MultiValueFilter.generateFilters(parcela, "tribdebitoparcela.parcela")));
    }

    private void appendSituacaoLegal(final StringBuilder where) {
        if (Objects.isNull(situacaoLegal)) {
            return;
        }
        where.append(addAnd(String.format("tribdebitoparcela.situacaolegal = :%s", SITUACAO_LEGAL)));
    }

    /**
     * The lower bounds use >= and the upper bounds <=, so both ends are inclusive. Initial
     * 2023-01-01 and final 2023-01-31 keep a row dated 2023-01-31.
     */
    private void appendDataLancamentoInicial(final StringBuilder where) {
        if (Objects.isNull(dataLancamentoInicial)) {
            return;
        }
        where.append(addAnd(String.format("tribdebitoparcela.datalancamento >= :%s", DATA_LANCAMENTO_INICIAL)));
    }

    private void appendDataLancamentoFinal(final StringBuilder where) {
        if (Objects.isNull(dataLancamentoFinal)) {
            return;
        }
        where.append(addAnd(String.format("tribdebitoparcela.datalancamento <= :%s", DATA_LANCAMENTO_FINAL)));
    }

    private void appendDataVencimentoInicial(final StringBuilder where) {
        if (Objects.isNull(dataVencimentoInicial)) {
            return;
        }
        where.append(addAnd(String.format("tribdebitoparcela.datavencimento >= :%s", DATA_VENCIMENTO_INICIAL)));
    }

    private void appendDataVencimentoFinal(final StringBuilder where) {
        if (Objects.isNull(dataVencimentoFinal)) {
            return;
        }
        where.append(addAnd(String.format("tribdebitoparcela.datavencimento <= :%s", DATA_VENCIMENTO_FINAL)));
    }

    private void addValueTipoCadastro(final MapSqlParameterSource params) {
        params.addValue(TIPO_CADASTRO, tipoCadastro);
    }

    private void addValueCadastroGeral(final MapSqlParameterSource params) {
        params.addValue(CADASTRO_GERAL, cadastroGeral);
    }

    private void addValueSituacaoLegal(final MapSqlParameterSource params) {
        if (Objects.isNull(situacaoLegal)) {
            return;
        }
        // Reads the code from the enum, so the placeholder compares the column against that code
        // value.
        params.addValue(SITUACAO_LEGAL, situacaoLegal.getCodigo());
    }

    private void addValueDataLancamentoInicial(final MapSqlParameterSource params) {
        if (Objects.isNull(dataLancamentoInicial)) {
            return;
        }
        params.addValue(DATA_LANCAMENTO_INICIAL, dataLancamentoInicial);
    }

    private void addValueDataLancamentoFinal(final MapSqlParameterSource params) {
        if (Objects.isNull(dataLancamentoFinal)) {
            return;
        }
        params.addValue(DATA_LANCAMENTO_FINAL, dataLancamentoFinal);
    }

    private void addValueDataVencimentoInicial(final MapSqlParameterSource params) {
        if (Objects.isNull(dataVencimentoInicial)) {
            return;
        }
        params.addValue(DATA_VENCIMENTO_INICIAL, dataVencimentoInicial);
    }

    /**
     * Last of the optional bindings. Adding a new optional clause needs a matching method here,
     * called from buildParams.
     */
    private void addValueDataVencimentoFinal(final MapSqlParameterSource params) {
        if (Objects.isNull(dataVencimentoFinal)) {
            return;
        }
        params.addValue(DATA_VENCIMENTO_FINAL, dataVencimentoFinal);
    }


}
