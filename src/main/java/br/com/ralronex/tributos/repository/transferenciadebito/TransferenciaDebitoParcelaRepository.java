/*
 * Runs paged and unpaged SQL searches for debt installments using a filter DTO that supplies both
 * a WHERE fragment and its named parameters. Each search loads a SQL template from the classpath
 * and formats the fragment into it. The paged search first counts rows over the filtered query,
 * then appends sorting and pagination and maps rows to DTOs, while the other returns only Long
 * ids.
 */
package br.com.ralronex.tributos.repository.transferenciadebito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.transferenciadebito.FiltroTDDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TDDebitoParcelaDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
@AllArgsConstructor
public class TransferenciaDebitoParcelaRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Classpath template whose format placeholder receives the filter's WHERE fragment; the same
     * formatted text feeds both the count and the paged query.
     */
    private static final String FIND =
            "br/com/ralronex/tributos/repository/transferenciadebito/findDebitosParcelas.sql";

    private static final String FIND_IDS_TO_CHECK_ALL =
            "br/com/ralronex/tributos/repository/transferenciadebito/findDebitosParcelasIdsToCheckAll.sql";

    public Page<TDDebitoParcelaDTO> findDebitosParcelas(FiltroTDDebitoParcelaDTO filtro, Pageable pageable) {

        String where = filtro.buildWhere();

        MapSqlParameterSource params = filtro.buildParams();

        String sql = String.format(FileUtils.readResourceAsString(FIND), where);

        // A null count is treated as zero so the page total is never null.
        Long total = Optional.ofNullable(getTotal(sql, params)).orElse(0L);

        String sqlComPaginacao = getSqlComPaginacao(sql, pageable);

        log.debug("findDebitosParcelas - SQL utilizado na busca das parcelas (paginado): {}", sqlComPaginacao);
        log.debug("findDebitosParcelas - Parâmetros utilizados na busca das parcelas: {}", params.getValues());

        List<TDDebitoParcelaDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, params, new RalronexBeanPropertyRowMapper<>(TDDebitoParcelaDTO.class));

        return new PageImpl<>(pagedRows, pageable, total);
    }

    public List<Long> findDebitosParcelasToCheckAll(FiltroTDDebitoParcelaDTO filtro) {

        String where = filtro.buildWhere();

        MapSqlParameterSource params = filtro.buildParams();

        String sql = String.format(FileUtils.readResourceAsString(FIND_IDS_TO_CHECK_ALL), where);

        log.debug("findDebitosParcelasToCheckAll - SQL utilizado: {}", sql);
        log.debug("findDebitosParcelasToCheckAll - Parâmetros utilizados: {}", params.getValues());

        // Returns one Long per row from the template's single column, or an empty list when
        // nothing matches.
        return jdbcTemplate.queryForList(sql, params, Long.class);
    }

    private Long getTotal(String sql, MapSqlParameterSource params) {

        // Wrapping the filtered query as a subquery counts its rows before sorting and pagination
        // are applied, so the total spans every page.
        String sqlCount = String.format("select count(*) as total from (%s) count_query", sql);

        return jdbcTemplate.queryForObject(sqlCount, params, (rs, rowNum) -> rs.getLong("total"));
    }

    private String getSqlComPaginacao(String sql, Pageable pageable) {

        // Sort is concatenated before pagination is applied, so rows are ordered before the
        // requested page is cut.
        String finalSort = SqlUtils.getFinalSort(pageable);

        return SqlUtils.withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
    }

}
