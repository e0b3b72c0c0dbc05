/*
 * Reads debts for due-date changes as a Spring Data page, and applies the matching due-date
 * update, with both SQL statements loaded from classpath resource files. Each public method fills
 * the resource's format specifiers with the DTO's filter text (plus, for the query, an ORDER BY
 * clause built from the Pageable) and binds the DTO's named parameters. The query then runs twice
 * with the same parameters: once wrapped in a count for the total, then rewritten by SqlUtils for
 * the requested page.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.AlteracaoVencimentosDTO;
import br.com.ralronex.tributos.dto.FiltroAlteracaoVencimentosDTO;
import br.com.ralronex.tributos.repository.AlteracaoRepositoryCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class AlteracaoVencimentosRepositoryImpl implements AlteracaoRepositoryCustom {

    /**
     * Each resource is used as a String.format pattern, so its specifiers receive the filter text
     * first and, for the query, the sort clause second.
     */
    private static final String FIND_VENCIMENTOS_DEBITOS = "br/com/ralronex/tributos/repository/find-debitos-para-alteracao-vencimento.sql";
    private static final String ALTERACAO_VENCIMENTOS = "br/com/ralronex/tributos/repository/update-alteracao-vencimentos-debitos.sql";
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public AlteracaoVencimentosRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Page<AlteracaoVencimentosDTO> findAlteracaoVencimentosDTO(FiltroAlteracaoVencimentosDTO dto, Pageable pageable) {
        String sort = getSort(pageable);
        String sql = String.format(FileUtils.readResourceAsString(FIND_VENCIMENTOS_DEBITOS), dto.buildFiltro(), sort);
        return getMapPageableParametersAndSql(pageable, dto.buildParameters(), sql);
    }

    @Override
    public void updateVencimentos(FiltroAlteracaoVencimentosDTO filtroAlteracaoVencimentosDTO) {
        String sql = String.format(FileUtils.readResourceAsString(ALTERACAO_VENCIMENTOS), filtroAlteracaoVencimentosDTO.buildFiltro());
        // executeLargeUpdate returns the affected row count as a long, which this method discards.
        jdbcTemplate.execute(sql, filtroAlteracaoVencimentosDTO.buildParameters(), PreparedStatement::executeLargeUpdate);
    }

    private String getSort(Pageable pageable) {
        // Sort.toString gives, for example, "nome: ASC, data: DESC"; removing the colons yields
        // "nome ASC, data DESC", which becomes " ORDER BY nome ASC, data DESC". An unsorted
        // Pageable prints UNSORTED, which is stripped to an empty string, so no clause is added.
        String pageableSort = pageable.getSort().toString().replace(":", "").replaceAll("(?i)unsorted", "");
        String finalSort = "";
        // only plain "property ASC|DESC" lists are put into the SQL
        if (!pageableSort.isEmpty() && pageableSort.matches("[\\w.]+ (ASC|DESC)(, ?[\\w.]+ (ASC|DESC))*")) {
            finalSort = finalSort.concat(" ORDER BY " + pageableSort);
        }
        return finalSort;
    }


    private Page<AlteracaoVencimentosDTO> getMapPageableParametersAndSql(Pageable pageable, MapSqlParameterSource parameters, String sql) {
        // The whole filtered query, ORDER BY included, becomes a derived table, so the total
        // counts every matching row regardless of the page requested.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);

        Long numeroTotal = jdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));

        String sqlComPaginacao = SqlUtils.withPagination(sql, pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        List<AlteracaoVencimentosDTO> pagedRecords = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(AlteracaoVencimentosDTO.class));
        // A null count is turned into 0 so PageImpl always gets a numeric total.
        return new PageImpl<>(pagedRecords, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }
}
