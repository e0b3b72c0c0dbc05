/*
 * Turns optional search criteria into an SQL condition fragment and a matching set of named
 * parameters. buildWhere writes one " and ..." clause for each criterion that is set, and
 * buildParams binds a value for each clause that uses a ":name" placeholder. The two must be built
 * from the same field values, because the fragment names placeholders that only the parameter
 * source fills. No criteria gives an empty string and an empty parameter source. Clauses refer to
 * the columns of several joined tables, so the fragment only fits a query that joins and aliases
 * those tables.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from the instance fields, so
 * callers fill the filter through setters before building; the static constants take no part in
 * them.
 */
@Data
public class IntegracaoPixPagoLogFiltroDTO {

    /**
     * Each field is an optional criterion: null, or blank for the text fields, means "do not
     * filter on this", and both build methods skip it the same way.
     */
    private Long entidade;
    private Long idConvenio;
    private Long idContribuinte;
    private TipoCadastro tipoCadastro;
    private String nossoNumero;
    private String cadastroGeral;
    /**
     * These text criteria and cadastroGeral are passed as whole strings to
     * MultiValueFilter.generateFilters, which builds the clause itself, so they are never bound as
     * named parameters.
     */
    private String exercicioBloqueto;
    private String bloqueto;
    private String exercicioDebito;
    private String divida;
    private String subDivida;
    private String parcela;
    private String tributo;
    /**
     * Processing bounds carry a time of day and compare against
     * integracaopixpagolog.dataintegracao; the other ranges use plain dates.
     */
    private LocalDateTime dataHoraProcessamentoInicial;
    private LocalDateTime dataHoraProcessamentoFinal;
    private LocalDate dataPagamentoInicial;
    private LocalDate dataPagamentoFinal;
    private LocalDate dataEmissaoInicial;
    private LocalDate dataEmissaoFinal;
    private LocalDate dataVencimentoInicial;
    private LocalDate dataVencimentoFinal;

    /**
     * Every clause is prefixed with this, so the finished fragment starts with " and " and can
     * only follow a condition already present in the caller's WHERE.
     */
    private static final String AND = " and ";

    /**
     * These values are the placeholder names; each is used both in the clause text and as the
     * parameter key, which keeps the two build methods in step.
     */
    private static final String PARAM_ENTIDADE = "entidade";
    private static final String ID_CONVENIO = "convenio";
    private static final String ID_CONTRIBUINTE = "contribuinte";
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String NOSSO_NUMERO = "nossoNumero";
    private static final String PARAM_TRIBUTO = "tributo";
    private static final String DATA_HORA_PROCESSAMENTO_INICIAL = "dataHoraProcessamentoInicial";
    private static final String DATA_HORA_PROCESSAMENTO_FINAL = "dataHoraProcessamentoFinal";
    private static final String DATA_PAGAMENTO_INICIAL = "dataPagamentoInicial";
    private static final String DATA_PAGAMENTO_FINAL = "dataPagamentoFinal";
    private static final String DATA_EMISSAO_INICIAL = "dataEmissaoInicial";
    private static final String DATA_EMISSAO_FINAL = "dataEmissaoFinal";
    private static final String DATA_VENCIMENTO_INICIAL = "dataVencimentoInicial";
    private static final String DATA_VENCIMENTO_FINAL = "dataVencimentoFinal";

    /**
     * Appends clauses in a fixed order, which only changes the text, since all clauses are joined
     * by "and". For example, with only entidade = 5 and tipoCadastro set, the result is " and
     * tribbloqueto.entidade = :entidade and tribbloqueto.tipocadastro = :tipoCadastro".
     */
    public String buildWhere(){
        var where = new StringBuilder();

        this.appendEntidade(where);
        this.appendConvenio(where);
        this.appendContribuinte(where);
        this.appendTipoCadastro(where);
        this.appendCadastroGeral(where);
        this.appendNossoNumero(where);
        this.appendExercicioBloqueto(where);
        this.appendBloqueto(where);
        this.appendExercicioDebito(where);
        this.appendDivida(where);
        this.appendSubDivida(where);
        this.appendParcela(where);
        this.appendTributo(where);
        this.appendDataProcessamentoInicial(where);
        this.appendDataProcessamentoFinal(where);
        this.appendDataPagamentoInicial(where);
        this.appendDataPagamentoFinal(where);
        this.appendDataEmissaoInicial(where);
        this.appendDataEmissaoFinal(where);
        this.appendDataVencimentoInicial(where);
        this.appendDataVencimentoFinal(where);

        return where.toString();
    }

    /**
     * Binds only the criteria whose clauses use a placeholder, with the same null or blank checks
     * as buildWhere. For the example above, it holds entidade = 5 and tipoCadastro =
     * tipoCadastro.getValue(). The six criteria passed to MultiValueFilter add nothing here.
     */
    public MapSqlParameterSource buildParams(){
        var params = new MapSqlParameterSource();

        this.addValueEntidade(params);
        this.addValueConvenio(params);
        this.addValueContribuinte(params);
        this.addValueTipoCadastro(params);
        this.addValueNossoNumero(params);
        this.addValueTributo(params);
        this.addValueDataHoraProcessamentoInicial(params);
        this.addValueDataHoraProcessamentoFinal(params);
        this.addValueDataPagamentoInicial(params);
        this.addValueDataPagamentoFinal(params);
        this.addValueDataEmissaoInicial(params);
        this.addValueDataEmissaoFinal(params);
        this.addValueDataVencimentoInicial(params);
        this.addValueDataVencimentoFinal(params);

        return params;
    }

    /**
     * Concatenates the shared separator with the clause text.
     */
    private String addAnd(String clause){
        return AND + clause;
    }

    /**
     * Skips on null; the same null test in addValueEntidade guarantees that ":entidade" is present
     * only when a value is bound for it.
     */
    private void appendEntidade(StringBuilder where){
        if(Objects.isNull(this.entidade)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.entidade = :%s", PARAM_ENTIDADE)));
    }

    private void appendConvenio(StringBuilder where){
        if(Objects.isNull(this.idConvenio)){
            return;
        }

        where.append(addAnd(String.format("tribconvenio.id = :%s", ID_CONVENIO)));
    }

    private void appendContribuinte(StringBuilder where){
        if(Objects.isNull(this.idContribuinte)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.pessoa = :%s", ID_CONTRIBUINTE)));
    }

    /**
     * Only the placeholder is written here; the bound value is the enum's getValue(), not the enum
     * itself.
     */
    private void appendTipoCadastro(StringBuilder where){
        if(Objects.isNull(this.tipoCadastro)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.tipocadastro = :%s", TIPO_CADASTRO)));
    }

    /**
     * isBlank treats null, "" and whitespace-only text such as "  " as absent, so a blank
     * nossoNumero adds neither clause nor parameter.
     */
    private void appendNossoNumero(StringBuilder where){
        if(StringUtils.isBlank(this.nossoNumero)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.nossonumero = :%s", NOSSO_NUMERO)));
    }

    /**
     * The clause text comes straight from generateFilters for column tribbloqueto.cadastrogeral,
     * and no parameter is added for it.
     */
    private void appendCadastroGeral(StringBuilder where){
        if(StringUtils.isBlank(this.cadastroGeral)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.cadastroGeral, "tribbloqueto.cadastrogeral")));
    }

    private void appendExercicioBloqueto(StringBuilder where){
        if(StringUtils.isBlank(this.exercicioBloqueto)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.exercicioBloqueto, "tribbloqueto.exerciciobloqueto")));
    }

    private void appendBloqueto(StringBuilder where){
        if(StringUtils.isBlank(this.bloqueto)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.bloqueto, "tribbloqueto.bloqueto")));
    }

    /**
     * Exercise, dívida, subdívida and parcela filter on tribdebitoparcelareceita columns rather
     * than on tribbloqueto.
     */
    private void appendExercicioDebito(StringBuilder where){
        if(StringUtils.isBlank(this.exercicioDebito)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.exercicioDebito, "tribdebitoparcelareceita.exercicio")));
    }

    private void appendDivida(StringBuilder where){
        if(StringUtils.isBlank(this.divida)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.divida, "tribdebitoparcelareceita.guiarecolhimento")));
    }

    private void appendSubDivida(StringBuilder where){
        if(StringUtils.isBlank(this.subDivida)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.subDivida, "tribdebitoparcelareceita.subdivida")));
    }

    private void appendParcela(StringBuilder where){
        if(StringUtils.isBlank(this.parcela)){
            return;
        }

        where.append(addAnd(MultiValueFilter.generateFilters(this.parcela, "tribdebitoparcelareceita.parcela")));
    }

    /**
     * The tributo text is compared to tribdebitoparcelareceita.receita through a bound parameter;
     * a blank value skips both the clause and the binding.
     */
    private void appendTributo(StringBuilder where){
        if(StringUtils.isBlank(this.tributo)){
            return;
        }

        where.append(addAnd(String.format("tribdebitoparcelareceita.receita = :%s", PARAM_TRIBUTO)));
    }

    /**
     * Start and end bounds are independent: either may be set alone, and both use inclusive
     * comparisons (>= and <=). A start later than the end simply matches no rows.
     */
    private void appendDataProcessamentoInicial(StringBuilder where){
        if(Objects.isNull(this.dataHoraProcessamentoInicial)){
            return;
        }

        where.append(addAnd(String.format("integracaopixpagolog.dataintegracao >= :%s", DATA_HORA_PROCESSAMENTO_INICIAL)));
    }

    private void appendDataProcessamentoFinal(StringBuilder where){
        if(Objects.isNull(this.dataHoraProcessamentoFinal)){
            return;
        }

        where.append(addAnd(String.format("integracaopixpagolog.dataintegracao <= :%s", DATA_HORA_PROCESSAMENTO_FINAL)));
    }

    /**
     * Payment range filters tribpagamento.datalancamento, inclusive at both ends, using the same
     * open-ended handling as the processing range.
     */
    private void appendDataPagamentoInicial(StringBuilder where){
        if (Objects.isNull(this.dataPagamentoInicial)){
            return;
        }

        where.append(addAnd(String.format("tribpagamento.datalancamento >= :%s", DATA_PAGAMENTO_INICIAL)));
    }

    private void appendDataPagamentoFinal(StringBuilder where){
        if (Objects.isNull(this.dataPagamentoFinal)){
            return;
        }

        where.append(addAnd(String.format("tribpagamento.datalancamento <= :%s", DATA_PAGAMENTO_FINAL)));
    }

    private void appendDataEmissaoInicial(StringBuilder where){
        if (Objects.isNull(this.dataEmissaoInicial)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.dataemissao >= :%s", DATA_EMISSAO_INICIAL)));
    }

    private void appendDataEmissaoFinal(StringBuilder where){
        if (Objects.isNull(this.dataEmissaoFinal)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.dataemissao <= :%s", DATA_EMISSAO_FINAL)));
    }

    private void appendDataVencimentoInicial(StringBuilder where){
        if (Objects.isNull(this.dataVencimentoInicial)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.datavencimento >= :%s", DATA_VENCIMENTO_INICIAL)));
    }

    private void appendDataVencimentoFinal(StringBuilder where){
        if (Objects.isNull(this.dataVencimentoFinal)){
            return;
        }

        where.append(addAnd(String.format("tribbloqueto.datavencimento <= :%s", DATA_VENCIMENTO_FINAL)));
    }

    /**
     * Each addValue method must keep the exact skip condition of its append method; a mismatch
     * leaves a placeholder without a value, or a value without a placeholder.
     */
    private void addValueEntidade(MapSqlParameterSource params){
        if(Objects.isNull(this.entidade)){
            return;
        }
        params.addValue(PARAM_ENTIDADE, this.entidade);
    }

    private void addValueConvenio(MapSqlParameterSource params){
        if(Objects.isNull(this.idConvenio)){
            return;
        }
        params.addValue(ID_CONVENIO, this.idConvenio);
    }

    private void addValueContribuinte(MapSqlParameterSource params){
        if(Objects.isNull(this.idContribuinte)){
            return;
        }
        params.addValue(ID_CONTRIBUINTE, this.idContribuinte);
    }

    /**
     * Binds getValue() so the parameter holds the value the tipocadastro column is compared
     * against, not the enum constant.
     */
    private void addValueTipoCadastro(MapSqlParameterSource params){
        if(Objects.isNull(this.tipoCadastro)){
            return;
        }
        params.addValue(TIPO_CADASTRO, this.tipoCadastro.getValue());
    }

    /**
     * Uses isBlank like appendNossoNumero, so the presence of the ":nossoNumero" placeholder and
     * this value always match.
     */
    private void addValueNossoNumero(MapSqlParameterSource params){
        if(StringUtils.isBlank(this.nossoNumero)){
            return;
        }
        params.addValue(NOSSO_NUMERO, this.nossoNumero);
    }

    private void addValueTributo(MapSqlParameterSource params){
        if(StringUtils.isBlank(this.tributo)){
            return;
        }
        params.addValue(PARAM_TRIBUTO, this.tributo);
    }

    /**
     * Binds the LocalDateTime as it is, keeping the time of day for the processing-range
     * comparison.
     */
    private void addValueDataHoraProcessamentoInicial(MapSqlParameterSource params){
        if (Objects.isNull(this.dataHoraProcessamentoInicial)){
            return;
        }

        params.addValue(DATA_HORA_PROCESSAMENTO_INICIAL, this.dataHoraProcessamentoInicial);
    }

    private void addValueDataHoraProcessamentoFinal(MapSqlParameterSource params){
        if (Objects.isNull(this.dataHoraProcessamentoFinal)){
            return;
        }

        params.addValue(DATA_HORA_PROCESSAMENTO_FINAL, this.dataHoraProcessamentoFinal);
    }

    private void addValueDataPagamentoInicial(MapSqlParameterSource params) {
        if (Objects.isNull(this.dataPagamentoInicial)){
            return;
        }

        params.addValue(DATA_PAGAMENTO_INICIAL, this.dataPagamentoInicial);
    }

    private void addValueDataPagamentoFinal(MapSqlParameterSource params) {
        if (Objects.isNull(this.dataPagamentoFinal)){
            return;
        }

        params.addValue(DATA_PAGAMENTO_FINAL, this.dataPagamentoFinal);
    }

    private void addValueDataEmissaoInicial(MapSqlParameterSource params) {
        if (Objects.isNull(this.dataEmissaoInicial)){
            return;
        }

        params.addValue(DATA_EMISSAO_INICIAL, this.dataEmissaoInicial);
    }

    private void addValueDataEmissaoFinal(MapSqlParameterSource params) {
        if (Objects.isNull(this.dataEmissaoFinal)){
            return;
        }

        params.addValue(DATA_EMISSAO_FINAL, this.dataEmissaoFinal);
    }

    private void addValueDataVencimentoInicial(MapSqlParameterSource params){
        if (Objects.isNull(this.dataVencimentoInicial)){
            return;
        }

        params.addValue(DATA_VENCIMENTO_INICIAL, this.dataVencimentoInicial);
    }

    /**
     * Last binding; together with the others it covers all fourteen placeholders that buildWhere
     * can write.
     */
    private void addValueDataVencimentoFinal(MapSqlParameterSource params){
        if (Objects.isNull(this.dataVencimentoFinal)){
            return;
        }

        params.addValue(DATA_VENCIMENTO_FINAL, this.dataVencimentoFinal);
    }
}
