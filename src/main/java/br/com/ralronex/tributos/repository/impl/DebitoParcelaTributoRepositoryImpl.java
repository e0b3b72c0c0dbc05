/*
 * Runs read-only queries over debt installments by loading SQL text from classpath resources,
 * binding the entity, registration type and legal-status list as named parameters, and splicing
 * optional columns and filter clauses into the text before it runs. Each public method follows the
 * same order: read the resource, build the parameters, call addFilterDebitoMultiValue, then run
 * the query. The paged listing and the value sum both use the same cancellation resource, so a
 * filter added there changes both results alike.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.TributoDTO;
import br.com.ralronex.tributos.dto.paginatedselect.PaginatedSelect;
import br.com.ralronex.tributos.params.DebitoFilterParams;
import br.com.ralronex.tributos.params.DebitoTributoPorcentagemParams;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoCustomRepository;
import br.com.ralronex.tributos.util.GenericArrayRowMapper;
import br.com.ralronex.tributos.util.MultiValueFilter;
import br.com.ralronex.tributos.util.SqlUtils;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoParcelaTributoRepositoryImpl implements DebitoParcelaTributoCustomRepository {

    /**
     * Named-parameter keys the SQL resources expect; SITUACOES_LEGAL, SITUACOES_LEGAIS and the
     * literal written in two methods all bind the same name "situacoesLegais".
     */
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String ENTIDADE = "entidade";
    private static final String SITUACOES_LEGAL = "situacoesLegais";
    private static final String TRIBUTO = "tributo";
    private static final String PERCENTUAL = "percentual";
    private static final String SITUACOES_LEGAIS = "situacoesLegais";
    private static final String AND = " AND ";

    /**
     * Classpath locations of the SQL templates, read again on every call; the optional columns and
     * filters appear only where a template holds the $[SELECTS] and $[FILTROS] markers.
     */
    private static final String SQL_PARCELAS_CANCELAMENTO = "br/com/ralronex/tributos/repository/find-parcelas-cancelamento.sql";
    private static final String SQL_TRIBUTOS_DESCRICAO = "br/com/ralronex/tributos/repository/findTributoDescricao.sql";
    private static final String SQL_PARCELA_TRIBUTO_CANCELAMENTO = "br/com/ralronex/tributos/repository/find-parcelas-tributo-cancelamento.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DebitoParcelaTributoRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Returns one TributoDTO per row, mapped by property name from the description query after the
     * optional filters are applied.
     */
    @Override
    public List<TributoDTO> findDebitoDescricao(DebitoFilterParams params, List<Integer> situacoesLegais) {

        String sql = FileUtils.readResourceAsString(SQL_TRIBUTOS_DESCRICAO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, params.getEntidade());
        parameters.addValue(TIPO_CADASTRO, params.getTipoCadastro());
        parameters.addValue(SITUACOES_LEGAL, situacoesLegais);

        sql = this.addFilterDebitoMultiValue(params, sql, parameters);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(TributoDTO.class));
    }

    @Override
    public Page<CancelamentoDebitoTributoDTO> findByDebitoAndAberto(DebitoFilterParams debito, List<Integer> situacoesLegal, Pageable pageable) {

        String sql = FileUtils.readResourceAsString(SQL_PARCELAS_CANCELAMENTO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, debito.getEntidade());
        parameters.addValue(TIPO_CADASTRO, debito.getTipoCadastro());
        parameters.addValue("situacoesLegais", situacoesLegal);

        sql = this.addFilterDebitoMultiValue(debito, sql, parameters);

        // The count wraps the filtered SQL before pagination, so the total covers every matching
        // row; it has to be built before withPagination rewrites sql below.
        String sqlTotal = String.format("select count(*) as total from (%s) count_query", sql);

        Long total = jdbcTemplate.queryForObject(sqlTotal, parameters, (rs, rowNum)-> rs.getLong("total"));

        // An unpaged Pageable skips the rewrite, so every matching row comes back in a single
        // page.
        if (pageable.isPaged()){
            sql = SqlUtils.withPagination(sql, pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        }

        // Rows here are mapped by GenericArrayRowMapper, not by the bean-property mapper the other
        // methods use.
        final List<CancelamentoDebitoTributoDTO> parcelas = jdbcTemplate.query(sql, parameters, new GenericArrayRowMapper(CancelamentoDebitoTributoDTO.class));

        return new PageImpl<>(parcelas, pageable, total);

    }

    @Override
    public BigDecimal sumValorByDebitoAndAberto(DebitoFilterParams debito, List<Integer> situacoesLegal) {

        String sql = FileUtils.readResourceAsString(SQL_PARCELAS_CANCELAMENTO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, debito.getEntidade());
        parameters.addValue(TIPO_CADASTRO, debito.getTipoCadastro());
        parameters.addValue("situacoesLegais", situacoesLegal);

        sql = this.addFilterDebitoMultiValue(debito, sql, parameters);

        // Sums the valor column of the same filtered query; COALESCE turns an empty result into 0
        // instead of null.
        String sqlTotal = String.format("SELECT COALESCE(SUM(valor), 0) FROM (%s) total_query", sql);

        return jdbcTemplate.queryForObject(sqlTotal, parameters, BigDecimal.class);
    }

    /**
     * Builds two fragments from the filter: extra select columns for divida, subdivida and
     * parcela, and a chain of conditions that each start with " AND ", so the resource's WHERE
     * clause must already hold a condition before $[FILTROS]. Blank fields add nothing, and with
     * every field blank both markers become empty text.
     */
    private String addFilterDebitoMultiValue(DebitoFilterParams debito, String sql, MapSqlParameterSource parameters) {

        final StringBuilder selects = new StringBuilder();
        final StringBuilder filtros = new StringBuilder();

        // Exercício and cadastro geral take multi-value text that MultiValueFilter expands into a
        // condition on the named column; they filter rows but add no column.
        if (StringUtils.isNotBlank(debito.getExercicio())) {
            filtros.append(AND);
            filtros.append(MultiValueFilter.generateFilters(debito.getExercicio(), "dpr.EXERCICIO"));
        }

        if (StringUtils.isNotBlank(debito.getCadastroGeral())) {
            filtros.append(AND);
            filtros.append(MultiValueFilter.generateFilters(debito.getCadastroGeral(), "dpr.CADASTROGERAL"));
        }

        // Each added column ends with a comma, so the text after $[SELECTS] in the resource has to
        // continue the column list.
        if (StringUtils.isNotBlank(debito.getDivida())) {
            selects.append(" dpr.guiarecolhimento as divida, ");
            filtros.append(AND);
            filtros.append(MultiValueFilter.generateFilters(debito.getDivida(), "dpr.GUIARECOLHIMENTO"));
        }

        if (StringUtils.isNotBlank(debito.getSubDivida())) {
            selects.append(" dpr.subdivida, ");
            filtros.append(AND);
            filtros.append(MultiValueFilter.generateFilters(debito.getSubDivida(), "dpr.SUBDIVIDA"));
        }

        if (StringUtils.isNotBlank(debito.getParcela())) {
            selects.append(" dpr.parcela, ");
            filtros.append(AND);
            filtros.append(MultiValueFilter.generateFilters(debito.getParcela(), "dpr.PARCELA"));
        }

        // Unlike the other fields, the tributo is bound as a parameter and upper-cased first; for
        // example "iss" is compared as "ISS" against dpr.receita. It adds no column.
        if (StringUtils.isNotBlank(debito.getTributo())) {
            filtros.append(AND);
            filtros.append(" dpr.receita = :filtroReceita");
            parameters.addValue("filtroReceita", debito.getTributo().toUpperCase());
        }

        PaginatedSelect<Long> parcelasSelecionadas = debito.getSelecionados();

        // A null selection, or one with no indicated item, leaves the query unrestricted by
        // selected installments.
        if (parcelasSelecionadas != null && parcelasSelecionadas.hasIndicatedItem()) {

            // The selection's filter is written against p.iddebitoparcela, so the resource must
            // alias that table as p.
            parcelasSelecionadas.useAliasForReference("p.iddebitoparcela");
            filtros.append(AND).append(parcelasSelecionadas.parseFilter());
        }

        // The SQL resources carry placeholders for the optional columns and filters
        return sql
            .replace("$[SELECTS]", selects.toString())
            .replace("$[FILTROS]", filtros.toString());
    }

    @Override
    public List<CancelamentoDebitoTributoDTO> findDebitoParcelaTributoCancelamento(DebitoFilterParams debitoFilterParams,
                                                                                   DebitoTributoPorcentagemParams tributos,
                                                                                   List<Integer> situacoesLegais) {

        String sql = FileUtils.readResourceAsString(SQL_PARCELA_TRIBUTO_CANCELAMENTO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, debitoFilterParams.getEntidade());
        parameters.addValue(TIPO_CADASTRO, debitoFilterParams.getTipoCadastro());
        parameters.addValue(TRIBUTO, tributos.getTributo());
        // The percentage is bound with an explicit DECIMAL SQL type; tributo and percentual are
        // extra parameters that only this resource uses.
        parameters.addValue(PERCENTUAL, tributos.getPorcentagem(), Types.DECIMAL);
        parameters.addValue(SITUACOES_LEGAIS, situacoesLegais);

        sql = this.addFilterDebitoMultiValue(debitoFilterParams, sql, parameters);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(CancelamentoDebitoTributoDTO.class));
    }

}
