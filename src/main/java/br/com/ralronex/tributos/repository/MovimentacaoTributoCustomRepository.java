/*
 * Runs report SQL read from resource files through a NamedParameterJdbcTemplate for tax movement
 * listings, grouped summaries and a grand total. Each public method builds the same named
 * parameters and fills the template's %s slots with String.format. For paged results it counts
 * rows on the unpaged SQL, then appends sort and pagination to fetch one page. The templates must
 * match the slots each method supplies: one (the filter) for listings, and two (select fields,
 * then filter) for summaries and totals.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.MovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.ResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.TotalResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.params.MovimentacaoTributoParams;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.SqlUtils;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
@RequiredArgsConstructor
public class MovimentacaoTributoCustomRepository {
    private final NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Read only to detect the test environment, which switches the summary's GROUP BY.
     */
    private final ConfigurableEnvironment configurableEnvironment;
    /**
     * Supplies the main entity id that is bound as :entidade in every query.
     */
    private final EntidadeRepository entidadeRepository;

    public Page<MovimentacaoTributoDTO> findMovimentacoes(MovimentacaoTributoParams params, Pageable pageable, String pathSql) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(params);
        String sql = String.format(FileUtils.readResourceAsString(pathSql), params.montaFiltro());
        // Counting runs before ORDER BY and pagination are appended, so the total covers all
        // matching rows and not just this page.
        Long numeroTotal = getTotal(sql, parameters);
        String sqlComPaginacao = getSqlComPaginacao(pageable, sql);
        List<MovimentacaoTributoDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(MovimentacaoTributoDTO.class));

        return new PageImpl<>(
                pagedRows,
                pageable,
                Optional.ofNullable(numeroTotal).orElse(0L)
        );

    }

    /**
     * Select expressions for the summary, each joining a code and a description with '-' into one
     * label. The coalesce turns a null act description into an empty string before it is appended.
     */
    private static final String CAMPOS = " filtro.idTipoCredito || '-' || tcrt.descricao as classificacaotributo, \n" +
            " tmd.motivodesconto || '-' || tmd.descricao as justificativa, \n" +
            " cgt.numeroato || '/' || cgt.anoato || '-' || coalesce(cgt.descricao,'') as fundamentacao, \n"+
            " filtro.idTipoDeducaoCredito || '-' || filtro.tipodeducao_descr as tpdeducao, \n";

    public Page<ResumoMovimentacaoTributoDTO> getResumos(MovimentacaoTributoParams params, Pageable pageable, String pathSql) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(params);

        // Groups by every source column behind the four CAMPOS labels, because the labels are
        // expressions built from those columns.
        String groupBy = " group by  filtro.idTipoCredito, tcrt.descricao,  tmd.motivodesconto, tmd.descricao,  cgt.numeroato, cgt.anoato, cgt.descricao,  filtro.idTipoDeducaoCredito, filtro.tipodeducao_descr";
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("test")) {
            // In the test environment, grouping is by select positions 1 to 4 instead of by column
            // names.
            groupBy = " group by 1, 2, 3, 4";
        }
        // The GROUP BY is appended to the filter so that it lands in the second slot, after
        // whatever montaFiltro returns.
        String sql = String.format(FileUtils.readResourceAsString(pathSql), CAMPOS, params.montaFiltro().concat(groupBy));

        Long numeroTotal = getTotal(sql, parameters);
        String sqlComPaginacao = getSqlComPaginacao(pageable, sql);
        List<ResumoMovimentacaoTributoDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(ResumoMovimentacaoTributoDTO.class));
        return new PageImpl<>(
                pagedRows,
                pageable,
                Optional.ofNullable(numeroTotal).orElse(0L)
        );
    }


    public TotalResumoMovimentacaoTributoDTO getTotalResumo(MovimentacaoTributoParams params, String pathSql) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(params);
        // The empty first slot leaves out the CAMPOS labels and no GROUP BY is added, so the
        // template's aggregate is read as valortotal.
        String sql = String.format(FileUtils.readResourceAsString(pathSql), "", params.montaFiltro());

        List<BigDecimal> results = jdbcTemplate.query(sql, parameters, (rs, rowNum) -> rs.getBigDecimal("valortotal"));

        // Only the first row is used, and both an empty result and a null sum end as zero.
        BigDecimal total = results.isEmpty() ? BigDecimal.ZERO : results.get(0);

        return new TotalResumoMovimentacaoTributoDTO(Optional.ofNullable(total).orElse(BigDecimal.ZERO));
    }


    private String getSqlComPaginacao(Pageable pageable, String sql) {
        // The sort goes in before the pagination clause, which SqlUtils builds with the data
        // source at hand.
        String finalSort = SqlUtils.getFinalSort(pageable);
        return SqlUtils.withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
    }

    private Long getTotal(String sql, MapSqlParameterSource parameters) {
        // Wraps the whole query as the derived table count_query so that any SELECT can be
        // counted; for grouped summaries this counts groups, not source rows.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);
        return jdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));
    }

    private MapSqlParameterSource getMapSqlParameterSource(MovimentacaoTributoParams params) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("tipoMovimento", params.getTipoMovimentacaoTributo().getCodigo());
        // Both dates become java.util.Date at midnight in the JVM's default zone, so dataFinal
        // marks the start of its day, not the end.
        parameters.addValue("dataInicial", Date.from(params.getDataInicial().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        parameters.addValue("dataFinal", Date.from(params.getDataFinal().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        parameters.addValue("anoFinal", params.getDataFinal().getYear());
        // Looks up the main entity again on every call, one repository query per parameter build.
        parameters.addValue("entidade", entidadeRepository.findByEntidadeprincipal().getId());
        return parameters;
    }
}
