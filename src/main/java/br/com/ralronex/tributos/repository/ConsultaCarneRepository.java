/*
 * Builds carnê queries from SQL resources and a FiltroConsultaCarneDTO, offering a paged search
 * and an unpaged full list. Both bind the entity as a numeric parameter and let the DTO add its
 * own parameters and filter text. They can also add a debt-existence clause built from a separate
 * template. The paged variant runs a count query with the same filters before fetching one sorted
 * page.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.CarneRowDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaCarneDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ConsultaCarneRepository {

    private static final String CONSULTA_CARNE = "br/com/ralronex/tributos/repository/find-carnes.sql";
    private static final String CONSULTA_CARNE_COUNT = "br/com/ralronex/tributos/repository/find-carnes-count.sql";
    private static final String EXISTS_DEBITO_FILTRO = "br/com/ralronex/tributos/repository/exists-debito-filtro.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public Page<CarneRowDTO> consultaCarne(FiltroConsultaCarneDTO dto, final Pageable pageable) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", dto.getEntidade(), Types.NUMERIC);
        dto.addFiltroParameters(parameters);
        // The sort clause is computed once and appended to the data query only, so the count query
        // stays unsorted.
        final String finalSort = SqlUtils.getFinalSort(pageable);
        final String filtroDebito = dto.buildFiltroDebito();
        // When the DTO yields no debt filter, the existence clause is left out entirely. Otherwise
        // the debt filter is formatted into the EXISTS template and passed as the second argument
        // of both the main and the count templates.
        final String filtroExists = filtroDebito.isEmpty() ? "" : String.format(FileUtils.readResourceAsString(EXISTS_DEBITO_FILTRO), filtroDebito);
        final String sql = String.format(FileUtils.readResourceAsString(CONSULTA_CARNE), dto.buildFiltro(), filtroExists);
        final String sqlContagem = String.format(FileUtils.readResourceAsString(CONSULTA_CARNE_COUNT),  dto.buildFiltro(), filtroExists);

        // Uses the same parameters and filters as the data query, so the page total matches the
        // rows that can be paged through.
        final Long numeroTotal = jdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));
        // Sort is appended before pagination is applied, and the pagination helper receives the
        // DataSource along with the pageable.
        final String sqlComPaginacao = SqlUtils.withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        final List<CarneRowDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(CarneRowDTO.class));


        // A null count becomes 0, so the page is still built.
        return new PageImpl<>(pagedRows, pageable, Optional.ofNullable(numeroTotal).orElse(0l));
    }

    /**
     * Uses the same filters as consultaCarne but with no count, sort or pagination, returning
     * every matching row in one list.
     */
    public List<CarneRowDTO> consultaTodosCarnes(FiltroConsultaCarneDTO dto) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", dto.getEntidade(), Types.NUMERIC);
        dto.addFiltroParameters(parameters);
        final String filtroDebito = dto.buildFiltroDebito();
        final String filtroExists = filtroDebito.isEmpty() ? "" : String.format(FileUtils.readResourceAsString(EXISTS_DEBITO_FILTRO), filtroDebito);
        final String sql = String.format(FileUtils.readResourceAsString(CONSULTA_CARNE), dto.buildFiltro(), filtroExists);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(CarneRowDTO.class));
    }

}
