/*
 * Builds and runs the SQL for monthly monetary updates of parcelamentos, loading each statement
 * from a classpath resource and splicing values and filter fragments into it as text. buildSql
 * yields one row per debt with its lowest matching parcela, and existsByFiltro wraps the same body
 * in an EXISTS probe. searchItens and getTotalizador read the items and totals of one reajuste.
 * Both are narrowed by the same screen filter, and both bind only idReajuste.
 */
package br.com.ralronex.tributos.repository.atualizacaomonetaria;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaItemDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.FiltroItensAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.TotalizadorAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

@Slf4j
@Repository
@RequiredArgsConstructor
public class AtualizacaoMonetariaParcelamentoRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Public form that gives the grouped listing query as text and does not run it.
     */
    public String buildSql(AtualizacaoMonetariaParcelamentoParams params) {
        return buildSql(params, false);
    }

    /**
     * Placeholders are replaced as plain text, not bound. String.replace swaps every occurrence,
     * and toString on getEntidade and getMes needs both to be non-null.
     */
    private String buildSql(AtualizacaoMonetariaParcelamentoParams params, Boolean existsQuery) {
        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/atualizacao-monetaria-parcelamentos/get-debitos-atualizacao-parcelamento-mensal.sql")
                .replace(":ENTIDADE", params.getEntidade().toString())
                .replace(":MES", params.getMes().toString())
                .replace(":DATALANCAMENTO", StringUtils.quote(DateUtils.localDateToString(params.getDataLancamento())))
                .replace(":DATAVENCIMENTO", StringUtils.quote(DateUtils.localDateToString(params.getDataVencimento())))
                .replace(":DATAREAJUSTE", StringUtils.quote(DateUtils.localDateToString(params.getDataReajuste())))
                .replace(":filtroIdParcelamento", buildFiltroIdParcelamento(params.getIdsParcelamento(), params.getIdsParamParcelamento()))
                .replace(":filtroParamPermiteAtualizacaoMensal", buildFiltroParamPermiteAtualizacaoMensal(params));

        // The resource text follows the select list directly, so it carries the FROM, joins and
        // WHERE. The listing form groups by IDDEBITO, giving one row per debt with its smallest
        // PARCELA. %n inserts the platform line separator.
        String template = existsQuery ? "SELECT 1 %s" : "SELECT TD.IDDEBITO, MIN(PARCELA) AS MINPARCELA %n %s %n GROUP BY TD.IDDEBITO";
        return String.format(template, sql);
    }

    /**
     * When the flag is false the placeholder becomes empty and adds no condition. When true, it
     * excludes parcelas that already have a non-estornado reajuste of the same entidade,
     * exercicio, mes and tipo. The subquery refers to the outer aliases TD and TDP, so the
     * resource must define them. %d requires all four values to be integral, otherwise
     * String.format throws.
     */
    private String buildFiltroParamPermiteAtualizacaoMensal(AtualizacaoMonetariaParcelamentoParams params) {
        if (!params.getPermiteAtualizacaoMensal()) {
            return "";
        }
        return String.format(
                "AND NOT EXISTS (" +
                        " SELECT 1" +
                        "                    FROM TRIBDEBITO DEB " +
                        "                            JOIN TRIBDEBITOPARCELARECEITA DPR ON" +
                        "                       ( DPR.ENTIDADE = DEB.ENTIDADE " +
                        "                           AND DPR.EXERCICIO = DEB.EXERCICIO " +
                        "                           AND DPR.TIPOCADASTRO = DEB.TIPOCADASTRO " +
                        "                           AND DPR.CADASTROGERAL = DEB.CADASTROGERAL " +
                        "                           AND DPR.GUIARECOLHIMENTO = DEB.GUIARECOLHIMENTO " +
                        "                           AND DPR.SUBDIVIDA = DEB.SUBDIVIDA ) " +
                        "                            JOIN TRIBDEBITOPARCELARECREAJUSTE DRR ON" +
                        "                       ( DRR.IDDEBITOPARCELARECEITA = DPR.IDDEBITOPARCELARECEITA ) " +
                        "                            JOIN TRIBREAJUSTE REA ON" +
                        "                       ( REA.ID = DRR.IDREAJUSTE ) " +
                        "                   WHERE DEB.IDDEBITO = TD.IDDEBITO " +
                        "                     AND DPR.PARCELA = TDP.PARCELA " +
                        "                     AND REA.ENTIDADE = %d " +
                        "                     AND REA.ANO = %d " +
                        "                     AND REA.MES = %d " +
                        "                     AND REA.TIPO = %d " +
                        "                     AND REA.ESTORNADO = 'N')",
                params.getEntidade(), params.getExercicio(), params.getMes(), params.getTipo().getValue());
    }

    /**
     * Each non-empty list adds an IN clause, and an empty list adds nothing. For example,
     * idsParcelamento [4, 7] yields " and TPD.IDPARCELAMENTO in (4, 7) ", and two empty lists
     * yield "". Both lists must be non-null.
     */
    private String buildFiltroIdParcelamento(List<Long> idsParcelamento, List<Long> idsParamParcelamento) {
        StringBuilder filtros = new StringBuilder();

        if (!idsParcelamento.isEmpty()) {
            filtros.append(" and TPD.IDPARCELAMENTO in (");
            filtros.append(idsParcelamento.stream().map(Object::toString).collect(Collectors.joining(", ")));
            filtros.append(") ");
        }

        if (!idsParamParcelamento.isEmpty()) {
            filtros.append(" and TP.IDPARAMETROPARCELAMENTO in (");
            filtros.append(idsParamParcelamento.stream().map(Object::toString).collect(Collectors.joining(", ")));
            filtros.append(") ");
        }

        return filtros.toString();
    }

    /**
     * The database returns a single boolean column named ex. The parameter source is empty because
     * every value is already inlined in the text.
     */
    public boolean existsByFiltro(AtualizacaoMonetariaParcelamentoParams params) {
        String existsQuery = String.format("SELECT EXISTS(%s) as ex ", buildSql(params, true));
        return (boolean) jdbcTemplate.queryForObject(existsQuery, new MapSqlParameterSource(), (rs, rowNum) -> rs.getBoolean("ex"));
    }

    public Page<AtualizacaoMonetariaItemDTO> searchItens(Long id, FiltroItensAtualizacaoMonetariaDTO params,
                                                         Boolean agrupadoPorDebito, Pageable pageable) {
        String filtros = params.buildFilter();
        // When grouping by debt, receita is left out of the grouping so each debt collapses into
        // one row. Otherwise rows split per debt and receita.
        String agrupamentoTributo = agrupadoPorDebito ? "" : ",dpre.receita";
        // replaceAll treats its pattern as a regex, so the $ is escaped, while the filter
        // placeholder goes through literal replace. A blank filter leaves no WHERE at all.
        String sqlBase = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/atualizacao-monetaria-parcelamentos/search-itens-atualizacao-monetaria.sql")
                .replaceAll("\\$AGRUPAMENTO_TRIBUTO", agrupamentoTributo)
                .replace("$FILTRO_RSQL", filtros.isBlank() ? "" : " where " + filtros);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idReajuste", id);

        // The count wraps the base query before sorting and paging, so the total covers every
        // matching row rather than one page.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sqlBase);
        Long numeroTotal = jdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));

        String sort = SqlUtils.getFinalSort(pageable);
        // The sort is appended before SqlUtils applies paging, which is given the DataSource as
        // well as the Pageable.
        var sqlComPaginacao = SqlUtils.withPagination(sqlBase.concat(sort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        var pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaItemDTO.class));

        // A null count is treated as 0.
        return new PageImpl<>(pagedRows, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }

    public TotalizadorAtualizacaoMonetariaDTO getTotalizador(Long id, FiltroItensAtualizacaoMonetariaDTO filtro) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idReajuste", id);

        String filtrosTela = filtro.buildFilter();
        // :filtrosTela is swapped as text before execution, so NamedParameterJdbcTemplate never
        // treats it as a parameter and only binds :idReajuste.
        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/atualizacao-monetaria-parcelamentos/totalizadores-atualizacao-monetaria.sql")
                .replace(":filtrosTela", filtrosTela.isBlank() ? "" : String.format(" where %s", filtrosTela));

        // queryForObject expects exactly one row and throws IncorrectResultSizeDataAccessException
        // otherwise.
        return jdbcTemplate.queryForObject(sql, parameters, new RalronexBeanPropertyRowMapper<TotalizadorAtualizacaoMonetariaDTO>(TotalizadorAtualizacaoMonetariaDTO.class));
    }
}
