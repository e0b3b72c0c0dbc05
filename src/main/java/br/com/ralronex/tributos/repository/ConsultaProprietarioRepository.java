/*
 * Searches contributors for service attendance using two SQL resources, one for rows and one for
 * the total count. Both receive the same search text and contract-flag parameters. The row query
 * is sorted and paged, and each row is mapped by AtendimentoPessoaDTORowMapper into a Spring Data
 * page.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTORowMapper;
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
public class ConsultaProprietarioRepository {

    private static final String consultaContribuinteAtendimento = "br/com/ralronex/tributos/repository/atendimento/findByContribuinteAtendimento.sql";
    private static final String countConsultaContribuinteAtendimento = "br/com/ralronex/tributos/repository/atendimento/countByContribuinteAtendimento.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public Page<AtendimentoPessoaDTO> findPessoas(String searchBuilder, Pageable pageable, Boolean consideraContratoSocial) {
        String sql = FileUtils.readResourceAsString(consultaContribuinteAtendimento);
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Search text and flag are bound with explicit SQL types, so a null value is still sent
        // with a known type.
        parameters.addValue("search", searchBuilder, Types.VARCHAR);
        parameters.addValue("consideraContratoSocial", consideraContratoSocial, Types.BOOLEAN);

        // A null count becomes 0; the count runs before the row query and ignores sort and paging.
        Long total = Optional.ofNullable(getTotal(parameters)).orElse(0L);
        String sqlComPaginacao = getSqlComPaginacao(sql, pageable);
        List<AtendimentoPessoaDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters, new AtendimentoPessoaDTORowMapper());

        return new PageImpl<>(pagedRows, pageable, total);
    }

    /**
     * Appends the sort clause to the raw SQL first, then lets SqlUtils wrap it for the requested
     * page using the DataSource.
     */
    private String getSqlComPaginacao(String sql, Pageable pageable) {
        String finalSort = SqlUtils.getFinalSort(pageable);
        return SqlUtils.withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
    }

    /**
     * Reads the separate count resource and returns the total column of its single row.
     */
    private Long getTotal(MapSqlParameterSource parameters) {
        String sql = FileUtils.readResourceAsString(countConsultaContribuinteAtendimento);
        return jdbcTemplate.queryForObject(sql, parameters, (rs, rowNum) -> rs.getLong("total"));
    }

}
