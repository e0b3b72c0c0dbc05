/*
 * Turns optional criteria for reversing installment agreements in batch into SQL WHERE fragments
 * and the named parameters they reference, for use with Spring's NamedParameterJdbcTemplate. A
 * caller uses buildFiltroParcelamento for conditions on tribparcelamento and
 * buildFiltroEstornoParcelamentoEmLoteDTO for conditions on installments, debts and the aliases ba
 * and pvd, so the surrounding query must expose all of those. getParameterSource then supplies the
 * values. Each placeholder a builder emits is bound there under the same condition that adds the
 * clause, so criteria must not change between building the SQL and building the parameters.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field. All criteria are
 * nullable wrappers: null means "do not filter" for most of them, but a null
 * parcelaVencidaNoventaDias acts like false and turns on the ninety-day cutoff.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FiltroEstornoParcelamentoEmLoteDTO {

    /**
     * Every clause is prefixed with this separator, so each builder's output can be appended
     * straight after an existing condition, and an empty result leaves the query unchanged.
     */
    private static final String AND = " and ";
    /**
     * These names must match the placeholders written by the append methods and the keys used by
     * the addValue methods exactly, or the query fails with an unbound parameter.
     */
    private static final String PARAM_ENTIDADE = "entidade";
    private static final String PARAM_DATA_INCLUSAO_INICIAL = "DataInclusaoInicial";
    private static final String PARAM_DATA_INCLUSAO_FINAL = "DataInclusaoFinal";
    private static final String PARAM_DATA_VENCIMENTO = "DataVencimento";
    private static final String PARAM_TIPO_CONTRATO = "tipoContrato";
    private static final String PARAM_TIPO_CADASTRO = "tipoCadastro";
    private static final String PARAM_SITUACAO_LEGAL = "situacaoLegal";
    private static final String PARAM_DATA_VENCIMENTO_BY_QTDE_DIAS = "dataVencimentoByQtdeDias";
    private static final String PARAM_DATA_VENCIMENTO_BY_NOVENTA_DIAS = "dataVencimentoByNoventaDias";
    private static final String PARAM_QTDE_PARCELAS_VENCIDAS = "qtdeParcelasVencidas";
    private static final Long NOVENTA_DIAS = 90L;

    private LocalDate dataDoInicioDoParcelamento;
    private LocalDate dataDoFimDoParcelamento;
    private LocalDate vencimentoParcela;
    private Boolean parcelaVencidaNoventaDias;
    private Boolean boletosAVencer;
    private Boolean estornaOrigem;
    private String motivo;
    private String tipoContrato;
    private String numeroContrato;
    private String anoContrato;
    private Long tipoCadastro;
    private String cadastroGeral;
    private String exercicio;
    private String divida;
    private Long situacaoLegal;
    // Quantidade de dias - filtra parcelas vencidas entre (hoje - N dias) e hoje
    private Long qtdeDiasParcelasVencidas;
    // Quando true, não aplica o "Número máximo de parcelas vencidas" do parâmetro de parcelamento
    private Boolean ignorarParametroNumeroParcelasVencidas;
    // Filtro Entrada em Aberto - só é considerado quando marcado
    private Boolean filtrarEntradaEmAberto;
    // Filtro Prazo do Contrato Encerrado - só é considerado quando marcado
    private Boolean filtrarPrazoContratoEncerrado;
    // Quando informado, substitui o Número Máximo de parcelas vencidas (Tribparamparcelamento.Numeroparcelasvencidas)
    private Long qtdeParcelasVencidas;
    private List<ParcelamentoDTO> filtroParamParcelamento;

    /**
     * Runs each agreement-level criterion in turn and concatenates the clauses that apply. It
     * returns an empty string when none of these criteria is set.
     */
    public String buildFiltroParcelamento() {
        StringBuilder filtro = new StringBuilder();

        appendDataParcelamentoInicial(filtro);
        appendDataParcelamentoFinal(filtro);
        appendIdParametroParcelamento(filtro);
        appendTipoContrato(filtro);
        appendNumeroContrato(filtro);
        appendAnoContrato(filtro);
        appendTipoCadastro(filtro);
        appendCadastroGeral(filtro);

        return filtro.toString();
    }

    /**
     * Unlike the agreement filter, this result is not empty by default: the ninety-day cutoff is
     * added unless parcelaVencidaNoventaDias is true. The overdue-count clause is added unless
     * qtdeParcelasVencidas is null and ignorarParametroNumeroParcelasVencidas is true.
     */
    public String buildFiltroEstornoParcelamentoEmLoteDTO() {
        StringBuilder filtro = new StringBuilder();

        appendDataVencimentoParcela(filtro);
        appendExercicio(filtro);
        appendDivida(filtro);
        appendSituacaoLegal(filtro);
        appendBoletosAVencer(filtro);
        appendQtdeDiasParcelasVencidas(filtro);
        appendParcelaVencidaNoventaDias(filtro);
        appendFiltroEntradaEmAberto(filtro);
        appendFiltroPrazoContratoEncerrado(filtro);
        appendFiltroNumeroParcelasVencidas(filtro);

        return filtro.toString();
    }

    /**
     * The entidade parameter is always added, even when null. A blank but non-null tipoContrato is
     * bound here even though appendTipoContrato adds no clause for it.
     */
    public MapSqlParameterSource getParameterSource(Long entidade) {
        MapSqlParameterSource params = new MapSqlParameterSource();

        addValueEntidade(params, entidade);
        addValueDataInclusaoInicial(params);
        addValueDataInclusaoFinal(params);
        addValueDataVencimentoParcela(params);
        addValueTipoContrato(params);
        addValueTipoCadastro(params);
        addValueSituacaoLegal(params);
        addValueQtdeDiasParcelasVencidas(params);
        addValueParcelaVencidaNoventaDias(params);
        addValueQtdeParcelasVencidas(params);

        return params;
    }

    private String addAnd(String filtro) {
        return AND + filtro;
    }

    private void appendDataVencimentoParcela(StringBuilder filtro) {
        if (Objects.nonNull(vencimentoParcela)) {
            filtro.append(addAnd(String.format("tribdebitoparcela.datavencimento <= :%s", PARAM_DATA_VENCIMENTO)));
        }
    }

    private void appendDataParcelamentoInicial(StringBuilder filtro) {
        if (Objects.nonNull(dataDoInicioDoParcelamento)) {
            filtro.append(addAnd(String.format("tribparcelamento.dataparcelamento >= :%s", PARAM_DATA_INCLUSAO_INICIAL)));
        }
    }

    private void appendDataParcelamentoFinal(StringBuilder filtro) {
        if (Objects.nonNull(dataDoFimDoParcelamento)) {
            filtro.append(addAnd(String.format("tribparcelamento.dataparcelamento <= :%s", PARAM_DATA_INCLUSAO_FINAL)));
        }
    }

    private void appendIdParametroParcelamento(StringBuilder filtro) {
        // Ids are formatted into the SQL with %d rather than bound. They are joined with "or"
        // inside outer parentheses so the alternatives stay grouped within the "and" chain. For
        // example, ids 4 and 7 give " and ((tribparcelamento.idparametroparcelamento = 4) or
        // (tribparcelamento.idparametroparcelamento = 7))".
        if (Boolean.FALSE.equals(ListUtils.safeIsEmpty(filtroParamParcelamento))) {
            filtro.append(addAnd(String.format("(%s)", filtroParamParcelamento.stream()
                    .map(pp -> String.format("(tribparcelamento.idparametroparcelamento = %d)", pp.getId()))
                    .collect(Collectors.joining(" or ")))));
        }
    }

    private void appendTipoContrato(StringBuilder filtro) {
        if (StringUtils.isNotBlank(tipoContrato)) {
            filtro.append(addAnd(String.format("tribparcelamento.tipo = :%s", PARAM_TIPO_CONTRATO)));
        }
    }

    private void appendNumeroContrato(StringBuilder filtro) {
        if (StringUtils.isNotBlank(numeroContrato)) {
            // MultiValueFilter builds the condition for the named column from the raw user text,
            // and the result is appended as is with no bound parameter. The same pattern serves
            // anoContrato, cadastroGeral, exercicio and divida.
            filtro.append(addAnd(MultiValueFilter.generateFilters(numeroContrato, "tribparcelamento.numerocontrato")));
        }
    }

    private void appendAnoContrato(StringBuilder filtro) {
        if (StringUtils.isNotBlank(anoContrato)) {
            filtro.append(addAnd(MultiValueFilter.generateFilters(anoContrato, "tribparcelamento.anocontrato")));
        }
    }

    private void appendTipoCadastro(StringBuilder filtro) {
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(addAnd(String.format("tribparcelamento.tipocadastro = :%s", PARAM_TIPO_CADASTRO)));
        }
    }

    private void appendCadastroGeral(StringBuilder filtro) {
        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtro.append(addAnd(MultiValueFilter.generateFilters(cadastroGeral, "tribparcelamento.cadastrogeral")));
        }
    }

    private void appendExercicio(StringBuilder filtro) {
        if (StringUtils.isNotBlank(exercicio)) {
            filtro.append(addAnd(MultiValueFilter.generateFilters(exercicio, "tribdebito.exercicio")));
        }
    }

    private void appendDivida(StringBuilder filtro) {
        if (StringUtils.isNotBlank(divida)) {
            filtro.append(addAnd(MultiValueFilter.generateFilters(divida, "tribdebito.guiarecolhimento")));
        }
    }

    private void appendSituacaoLegal(StringBuilder filtro) {
        if (Objects.nonNull(situacaoLegal)) {
            filtro.append(addAnd(String.format("tribdebitoparcela.situacaolegal = :%s", PARAM_SITUACAO_LEGAL)));
        }
    }

    private void appendBoletosAVencer(StringBuilder filtro) {
        if (Boolean.TRUE.equals(boletosAVencer)) {
            // A missing ba.total counts as zero, so only agreements with a positive total under
            // alias ba are kept.
            filtro.append(addAnd("coalesce(ba.total, 0) > 0"));
        }
    }

    private void appendQtdeDiasParcelasVencidas(StringBuilder filtro) {
        if (Objects.nonNull(qtdeDiasParcelasVencidas)) {
            // Keeps installments due strictly before today and on or after the bound cutoff. With
            // qtdeDiasParcelasVencidas = 30, an installment due 30 days ago is kept, while ones
            // due 31 days ago or due today are not.
            filtro.append(addAnd(String.format("(tribdebitoparcela.datavencimento < CURRENT_DATE and tribdebitoparcela.datavencimento >= :%s)",
                    PARAM_DATA_VENCIMENTO_BY_QTDE_DIAS)));
        }
    }

    private void appendParcelaVencidaNoventaDias(StringBuilder filtro) {
        // This holds when the flag is null or false, so the cutoff applies by default and only an
        // explicit true removes it.
        if (Boolean.FALSE.equals(Boolean.TRUE.equals(parcelaVencidaNoventaDias))) {
            filtro.append(addAnd(String.format("tribdebitoparcela.datavencimento >= :%s",
                    PARAM_DATA_VENCIMENTO_BY_NOVENTA_DIAS)));
        }
    }

    private void addValueEntidade(MapSqlParameterSource params, Long entidade) {
        params.addValue(PARAM_ENTIDADE, entidade);
    }

    private void addValueDataInclusaoInicial(MapSqlParameterSource params) {
        if (Objects.nonNull(getDataDoInicioDoParcelamento())) {
            params.addValue(PARAM_DATA_INCLUSAO_INICIAL, Date.valueOf(getDataDoInicioDoParcelamento()));
        }
    }

    private void addValueDataInclusaoFinal(MapSqlParameterSource params) {
        if (Objects.nonNull(getDataDoFimDoParcelamento())) {
            params.addValue(PARAM_DATA_INCLUSAO_FINAL, Date.valueOf(getDataDoFimDoParcelamento()));
        }
    }

    private void addValueDataVencimentoParcela(MapSqlParameterSource params) {
        if (Objects.nonNull(getVencimentoParcela())) {
            params.addValue(PARAM_DATA_VENCIMENTO, Date.valueOf(getVencimentoParcela()));
        }
    }

    private void addValueTipoContrato(MapSqlParameterSource params) {
        if (Objects.nonNull(tipoContrato)) {
            params.addValue(PARAM_TIPO_CONTRATO, tipoContrato);
        }
    }

    private void addValueTipoCadastro(MapSqlParameterSource params) {
        if (Objects.nonNull(tipoCadastro)) {
            params.addValue(PARAM_TIPO_CADASTRO, tipoCadastro);
        }
    }

    private void addValueSituacaoLegal(MapSqlParameterSource params) {
        if (Objects.nonNull(situacaoLegal)) {
            params.addValue(PARAM_SITUACAO_LEGAL, situacaoLegal);
        }
    }

    private void addValueQtdeDiasParcelasVencidas(MapSqlParameterSource params) {
        if (Objects.nonNull(qtdeDiasParcelasVencidas)) {
            // The cutoff comes from the application's clock through LocalDate.now, while the
            // matching clause compares against the database CURRENT_DATE. A negative count moves
            // the cutoff into the future and matches nothing.
            LocalDate hojeMenosDias = LocalDate.now().minusDays(qtdeDiasParcelasVencidas);
            params.addValue(PARAM_DATA_VENCIMENTO_BY_QTDE_DIAS, Date.valueOf(hojeMenosDias));
        }
    }

    private void appendFiltroEntradaEmAberto(StringBuilder filtro) {
        if (Boolean.TRUE.equals(filtrarEntradaEmAberto)) {
            // A null pvd.existeentradaabertavencida counts as zero, so only rows where it equals 1
            // pass.
            filtro.append(addAnd("coalesce(pvd.existeentradaabertavencida, 0) = 1"));
        }
    }

    /**
     * When vencimentoParcela is set, the :DataVencimento placeholder used here is bound by
     * addValueDataVencimentoParcela, which checks the same field.
     */
    private void appendFiltroPrazoContratoEncerrado(StringBuilder filtro) {
        if (Boolean.TRUE.equals(filtrarPrazoContratoEncerrado)) {
            // Reuses :DataVencimento when vencimentoParcela is set, otherwise compares with CURRENT_DATE.
            filtro.append(addAnd(String.format("pvd.datavencimentoultimaparcela < %s",
                    Objects.nonNull(vencimentoParcela) ? ":" + PARAM_DATA_VENCIMENTO : "CURRENT_DATE")));
        }
    }

    /**
     * An explicit qtdeParcelasVencidas takes precedence and makes the ignore flag irrelevant.
     * Otherwise the count is compared with tribparamparcelamento.numeroparcelasvencidas unless
     * ignoring is requested. Null counts become zero on both sides, so qtdeParcelasVencidas = 0
     * keeps every row, and 3 keeps rows whose pvd.qtde is at least 3.
     */
    private void appendFiltroNumeroParcelasVencidas(StringBuilder filtro) {
        if (Objects.nonNull(qtdeParcelasVencidas)) {
            filtro.append(addAnd(String.format("(coalesce(pvd.qtde, 0) >= :%s)", PARAM_QTDE_PARCELAS_VENCIDAS)));
        } else if (!Boolean.TRUE.equals(ignorarParametroNumeroParcelasVencidas)) {
            filtro.append(addAnd("(coalesce(pvd.qtde, 0) >= coalesce(tribparamparcelamento.numeroparcelasvencidas, 0))"));
        }
    }

    private void addValueQtdeParcelasVencidas(MapSqlParameterSource params) {
        if (Objects.nonNull(qtdeParcelasVencidas)) {
            params.addValue(PARAM_QTDE_PARCELAS_VENCIDAS, qtdeParcelasVencidas);
        }
    }

    private void addValueParcelaVencidaNoventaDias(MapSqlParameterSource params) {
        if (Boolean.FALSE.equals(Boolean.TRUE.equals(parcelaVencidaNoventaDias))) {
            // Ninety days back from the application's current date, for example today minus 90.
            // This is bound only under the same condition that adds the ninety-day clause.
            LocalDate hojeMenosNoventaDias = LocalDate.now().minusDays(NOVENTA_DIAS);
            params.addValue(PARAM_DATA_VENCIMENTO_BY_NOVENTA_DIAS, Date.valueOf(hojeMenosNoventaDias));
        }
    }

}
