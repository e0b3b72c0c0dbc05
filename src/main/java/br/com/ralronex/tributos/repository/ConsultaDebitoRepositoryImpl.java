/*
 * Runs the debit-consultation queries behind ConsultaDebitoRepository's custom methods from one
 * SQL template with four format slots for select, join, group-by and order-by fragments. The
 * summary fills all slots with empty strings, while the listings fill them from
 * ConsultaDebitoUtils according to the grouping type. Every method binds only the consultation id.
 * Each method also logs the final SQL and its parameters at debug level before running it.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;
import br.com.ralronex.tributos.util.SqlUtils;
import br.com.ralronex.tributos.util.debito.ConsultaDebitoUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Slf4j
@RequiredArgsConstructor
public class ConsultaDebitoRepositoryImpl implements ConsultaDebitoCustomRepository {

    /**
     * Shared by all three methods; its four slots must be filled in select, join, group-by,
     * order-by order.
     */
    private static final String SQL_CONSULTA_DEBITO = "br/com/ralronex/tributos/repository/find-consulta-debito.sql";
    /**
     * Name under which the consultation id is bound in every query.
     */
    private static final String ID_CONSULTA = "idConsulta";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public ConsultaDebitoValoresDTO getResumo(Long idConsulta) {
        final MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue(ID_CONSULTA, idConsulta);

        // All four slots are blank, so the template runs without grouping fragments.
        // queryForObject then expects exactly one row of values, and zero or several rows make
        // Spring throw.
        final String sql = String.format(FileUtils.readResourceAsString(SQL_CONSULTA_DEBITO),
                "", "", "", "");

        log.debug("getResumo - SQL utilizado para trazer os valores da consulta de débitos: {}", sql);
        log.debug("getResumo - Parâmetros utilizados para trazer os valores da consulta de débitos: {}", parameterSource.getValues());
        return namedParameterJdbcTemplate.queryForObject(sql, parameterSource, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoValoresDTO.class));
    }

    @Override
    public Page<ConsultaDebitoItemDTO> findDebitos(Long idConsulta, String tipoAgrupamento, final Pageable pageable) {

        final MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue(ID_CONSULTA, idConsulta);

        // Converts the grouping name into the enum that drives the four generated fragments.
        final ConsultaDebitoTipoAgrupamento tipoAgrupamentoEnum = ConsultaDebitoTipoAgrupamento.fromValue(tipoAgrupamento);

        final String query = String.format(FileUtils.readResourceAsString(SQL_CONSULTA_DEBITO),
                ConsultaDebitoUtils.getConsultaGeradaSelect(tipoAgrupamentoEnum),
                ConsultaDebitoUtils.getConsultaGeradaJoin(tipoAgrupamentoEnum),
                ConsultaDebitoUtils.getConsultaGeradaGroupBy(tipoAgrupamentoEnum),
                ConsultaDebitoUtils.getConsultaGeradaOrderBy(tipoAgrupamentoEnum));

        // The count wraps the full grouped query as a subquery, so it counts result rows after
        // grouping, not underlying debit rows. For example, ten debits grouped into three groups
        // give a total of 3.
        final String queryCount = String.format("select count(*) as total from (%s) queryCount", query);

        Long sqlCount = namedParameterJdbcTemplate.queryForObject(queryCount, parameterSource, (rs, rowNum) -> rs.getLong("total"));
        // Pagination is applied to the unwrapped query, with the DataSource handed to SqlUtils
        // alongside the pageable.
        final String pagedQuery = SqlUtils.withPagination(query, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());

        log.debug("findDebitos - SQL utilizado para trazer os registros da consulta de débitos: {}", pagedQuery);
        log.debug("findDebitos - Parâmetros utilizados para trazer os registros da consulta de débitos: {}", parameterSource.getValues());
        final List<ConsultaDebitoItemDTO> pagedContent = namedParameterJdbcTemplate.query(pagedQuery, parameterSource, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoItemDTO.class));
        // The total from the count query, not the page size, becomes the page's total element
        // count.
        return new PageImpl<>(pagedContent, pageable, sqlCount);
    }

    @Override
    public List<ConsultaDebitoItemDTO> getDebitosPorAgrupamento(Long idConsulta, ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        final MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue(ID_CONSULTA, idConsulta);

        // Builds the same query as findDebitos but takes the enum directly and returns every row
        // without counting or paging.
        final String query = String.format(FileUtils.readResourceAsString(SQL_CONSULTA_DEBITO),
                ConsultaDebitoUtils.getConsultaGeradaSelect(tipoAgrupamento),
                ConsultaDebitoUtils.getConsultaGeradaJoin(tipoAgrupamento),
                ConsultaDebitoUtils.getConsultaGeradaGroupBy(tipoAgrupamento),
                ConsultaDebitoUtils.getConsultaGeradaOrderBy(tipoAgrupamento));

        log.debug("getDebitosPorAgrupamento - SQL utilizado para trazer os registros da consulta de débitos para impressão: {}", query);
        log.debug("getDebitosPorAgrupamento - Parâmetros utilizados para trazer os registros da consulta de débitos para impressão: {}", parameterSource.getValues());
        return namedParameterJdbcTemplate.query(query, parameterSource, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoItemDTO.class));
    }
}
