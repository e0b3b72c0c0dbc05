/*
 * Runs JDBC queries for melhoria cadastros from SQL templates read off the classpath. Each
 * template has a %s slot that String.format fills with the request's filter text. findCadastros
 * first runs the count template with the same filters to get the page total. It then appends sort
 * and paging to the listing SQL and maps the rows into a Page. saveCadastros fills the insert
 * template the same way and binds four named parameters taken from the request.
 */
package br.com.ralronex.tributos.repository.contribuicaomelhoria;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroDTO;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroRequest;
import br.com.ralronex.tributos.util.SqlUtils;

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
public class MelhoriaCadastroRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    private static final String FIND = "br/com/ralronex/tributos/repository/contribuicaomelhoria/findCadastros.sql";
    private static final String COUNT = "br/com/ralronex/tributos/repository/contribuicaomelhoria/countCadastros.sql";
    private static final String INSERT = "br/com/ralronex/tributos/repository/contribuicaomelhoria/insertCadastros.sql";

    public Page<MelhoriaCadastroDTO> findCadastros(MelhoriaCadastroRequest request, Pageable pageable) {
        String filtros = request.getFiltros();
        // The filter text goes straight into the SQL text, not as bound parameters, and the count
        // query receives the same text so total and rows cover the same set.
        String sql = String.format(FileUtils.readResourceAsString(FIND), filtros);
        // A null count becomes 0, so PageImpl always gets a total.
        Long total = Optional.ofNullable(this.getTotal(filtros)).orElse(0L);

        // Only the row query is ordered and paged; the count above ran on the unpaged template.
        sql = this.getSqlComPaginacao(sql, pageable);

        // No parameter source is passed here, so the filled template must contain no named
        // placeholders.
        List<MelhoriaCadastroDTO> pagedRows = jdbcTemplate.query(sql, new RalronexBeanPropertyRowMapper<>(MelhoriaCadastroDTO.class));
        return new PageImpl<>(pagedRows, pageable, total);
    }

    public void saveCadastros(MelhoriaCadastroRequest request) {
        String filtros = request.getFiltros();
        String sql = String.format(FileUtils.readResourceAsString(INSERT), filtros);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", request.getEntidade());
        parameters.addValue("exercicio", request.getExercicio());
        parameters.addValue("numeroEdital", request.getNumeroEdital());
        parameters.addValue("valor", request.getValor());

        jdbcTemplate.update(sql, parameters);
    }

    private Long getTotal(String filtros) {
        String sql = String.format(FileUtils.readResourceAsString(COUNT), filtros);
        // queryForObject expects exactly one row and reads its column named total.
        return jdbcTemplate.queryForObject(sql, new MapSqlParameterSource(), (rs, rowNum) -> rs.getLong("total"));
    }

    /**
     * The sort clause is appended before SqlUtils adds paging, so the page is cut from ordered
     * rows; the DataSource is handed to SqlUtils along with the pageable.
     */
    private String getSqlComPaginacao(String sql, Pageable pageable) {
        String finalSort = SqlUtils.getFinalSort(pageable);

        sql = sql.concat(finalSort);
        sql = SqlUtils.withPagination(sql, pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        return sql;
    }
}
