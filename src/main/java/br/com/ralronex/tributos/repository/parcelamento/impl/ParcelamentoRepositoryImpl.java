/*
 * Implements the native-SQL part of ParcelamentoRepository by reading .sql scripts from the
 * classpath and running them through Spring JDBC. The list-id lookups bind their ids under the
 * named parameter ids through NamedParameterJdbcTemplate. The two single-id lookups that have no
 * list form bind one positional value through JdbcTemplate. The batch-reversal search fills two
 * placeholders with fragments built by the filter DTO, counts the rows of the full query, then
 * reruns it with sort and pagination and wraps both results in a Page.
 */
package br.com.ralronex.tributos.repository.parcelamento.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoIdDTO;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepositoryCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Lombok generates a constructor for the two final templates, and that constructor is how they are
 * injected.
 */
@Slf4j
@RequiredArgsConstructor
public class ParcelamentoRepositoryImpl implements ParcelamentoRepositoryCustom {

    /**
     * These are classpath script paths; each is read again on every call that uses it.
     */
    private static final String DEBITO_ORIGEM = "br/com/ralronex/tributos/repository/parcelamento-debito-origem.sql";
    private static final String DEBITO_NOVO = "br/com/ralronex/tributos/repository/parcelamento-debito-novo.sql";
    private static final String PARCELAS_DEBITONOVO_POR_IDDEBITO_ORIGEM = "br/com/ralronex/tributos/repository/parcelas-debito-novo-por-iddebitoorigem.sql";
    private static final String DEBITO_PARCELAS = "br/com/ralronex/tributos/repository/parcelamento-debito-parcelas.sql";
    private static final String PARCELAMENTO_QUITADO = "br/com/ralronex/tributos/repository/parcelamento-quitado.sql";
    private static final String PARCELAMENTO_ESTORNO_LOTES = "br/com/ralronex/tributos/repository/find-estorno-parcelamento-em-lote.sql";

    private final JdbcTemplate jdbcTemplate;
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(Long idParcelamento) {
        // Wraps the single id in a one-element list so that both overloads share one script and
        // one binding.
        return this.findParcelamentoDebitoOrigem(Arrays.asList(idParcelamento));
    }

    @Override
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(List<Long> idsParcelamento) {
        String sql = FileUtils.readResourceAsString(DEBITO_ORIGEM);

        // NamedParameterJdbcTemplate expands a collection parameter into one marker per element;
        // for example, ids [10, 11] become two markers.
        MapSqlParameterSource parameters = new MapSqlParameterSource("ids", idsParcelamento);

        return this.namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoDTO.class));
    }

    @Override
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(Long idParcelamento) {
        String sql = FileUtils.readResourceAsString(DEBITO_NOVO);

        // This script takes one positional ? parameter, the plan id.
        return this.jdbcTemplate.query(sql, new Object[]{idParcelamento}, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoDTO.class));
    }

    @Override
    public List<ParcelamentoDebitoParcelasDTO> findParcelasDebitoNovoPorIdDebitoOrigem(List<Long> idsDebitosOrigem) {
        String sql = FileUtils.readResourceAsString(PARCELAS_DEBITONOVO_POR_IDDEBITO_ORIGEM);

        SqlParameterSource parameters = new MapSqlParameterSource("ids", idsDebitosOrigem);

        return this.namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoParcelasDTO.class));
    }

    @Override
    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(Long idParcelamento) {
        return this.findParcelamentoDebitoParcelas(Arrays.asList(idParcelamento));
    }

    @Override
    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(List<Long> idsParcelamento) {
        String sql = FileUtils.readResourceAsString(DEBITO_PARCELAS);

        SqlParameterSource parameters = new MapSqlParameterSource("ids", idsParcelamento);

        return this.namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoParcelasDTO.class));
    }

    @Override
    public Boolean parcelamentoComDebitosQuitados(Long idParcelamento) {
        String sql = FileUtils.readResourceAsString(PARCELAMENTO_QUITADO);
        // Only emptiness matters here: any returned row gives true and no rows gives false, and
        // the mapped DTOs are discarded.
        return !this.jdbcTemplate.query(sql, new Object[]{idParcelamento}, new RalronexBeanPropertyRowMapper<>(ParcelamentoIdDTO.class)).isEmpty();
    }

    @Override
    public Page<EstornoParcelamentoEmLoteDTO> findParcelamentosParaEstornoEmLote(
            FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO,
            Long entidade,
            Pageable pageable) {
        // Both placeholders are replaced with text from the filter DTO before any query runs, so
        // the count query and the page query start from the same SQL.
        String sql = FileUtils.readResourceAsString(PARCELAMENTO_ESTORNO_LOTES)
                .replace("$[FiltroParcelamento]", filtroEstornoParcelamentoEmLoteDTO.buildFiltroParcelamento())
                .replace("$[FiltroDesfazerParcelamento]", filtroEstornoParcelamentoEmLoteDTO.buildFiltroEstornoParcelamentoEmLoteDTO());

        // The same parameter source is reused for the count query and the page query.
        MapSqlParameterSource parametros = filtroEstornoParcelamentoEmLoteDTO.getParameterSource(entidade);

        log.debug("findParcelamentosParaEstornoEmLote - SQL utilizado na busca dos parcelamentos: {}", sql);
        log.debug("findParcelamentosParaEstornoEmLote - Parâmetros utilizados na busca dos parcelamentos: {}", parametros.getValues());

        // Defaults to 0 when the count comes back null.
        final Long total = Optional.ofNullable(getTotal(sql, parametros)).orElse(0L);

        // Sort and pagination are added only to this second query; the count runs on the unsorted,
        // unpaged SQL.
        final String sqlComPaginacao = getSqlComPaginacao(sql, pageable);
        final List<EstornoParcelamentoEmLoteDTO> pagedRows = namedParameterJdbcTemplate
                .query(sqlComPaginacao, parametros, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoEmLoteDTO.class));

        // PageImpl receives the total separately, so the page metadata reflects all matching rows
        // rather than only the fetched slice.
        return new PageImpl<>(pagedRows, pageable, total);
    }

    private Long getTotal(String sql, MapSqlParameterSource params) {
        // Wrapping the full query as a derived table named count_query counts its rows without
        // rewriting its select list. For example, select a from t becomes select count(*) as total
        // from (select a from t) count_query.
        final String sqlCount = String.format("select count(*) as total from (%s) count_query", sql);
        return namedParameterJdbcTemplate.queryForObject(sqlCount, params, (rs, rowNum) -> rs.getLong("total"));
    }

    private String getSqlComPaginacao(String sql, Pageable pageable) {
        // The sort clause is appended before pagination is applied, because
        // SqlUtils.withPagination receives the already-sorted SQL together with the DataSource.
        final String finalSort = SqlUtils.getFinalSort(pageable);
        return SqlUtils.withPagination(sql.concat(finalSort), pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
    }
}
