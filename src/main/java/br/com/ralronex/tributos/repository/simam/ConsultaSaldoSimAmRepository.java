/*
 * Pages through balance queries by credit number and by debt number. Each query is read from a
 * classpath SQL template, and the filter clause built by FiltroConsultaSaldoDTO is formatted into
 * it. Each query runs twice with the same parameters: first wrapped in a count to get the total,
 * then with a sort clause and pagination added to fetch one page. A missing implantation year is
 * rejected with EloValidationException before any SQL runs.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.simam.ConsultaSaldoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.ConsultaSaldoDividaDTO;
import br.com.ralronex.tributos.dto.simam.FiltroConsultaSaldoDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class ConsultaSaldoSimAmRepository {

    /**
     * Both templates are format strings whose single %s slot receives the text from buildFiltro().
     */
    private static final String CONSULTA_SALDO_CREDITO = "sql/simam/consultadesaldo/saldoNrCredito.sql";
    private static final String CONSULTA_SALDO_DIVIDA = "sql/simam/consultadesaldo/saldoNrDivida.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Binds the balance start, the range and the start year, counts the rows, then queries one
     * page.
     */
    public Page<ConsultaSaldoCreditoDTO> consultaCredito(FiltroConsultaSaldoDTO dto, Integer exercicioImplantacao, Pageable pageable) {
        if (Objects.isNull(exercicioImplantacao)) {
            throw new EloValidationException(String.format("O valor do parametro %s precisa ser configurado.", ParametroGeralEnum.SIMAM_EXERCICIO_IMPLANTACAO.getValue()));
        }

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // dataSaldo is the first day of dataInicial's year. A range starting in June binds January
        // 1 of that same year, and nranocredito binds that year number.
        parameters.addValue("dataSaldo", dto.getDataInicial().with(TemporalAdjusters.firstDayOfYear()), Types.DATE);
        parameters.addValue("dataInicial", dto.getDataInicial(), Types.DATE);
        parameters.addValue("dataFinal", dto.getDataFinal(), Types.DATE);
        parameters.addValue("nranocredito", dto.getDataInicial().getYear(), Types.NUMERIC);
        parameters.addValue("exercicioImplantacao", exercicioImplantacao, Types.NUMERIC);

        // The filter is inserted as SQL text, not bound as a parameter. The named parameters above
        // must cover every placeholder in the template plus any the filter adds.
        String sql = String.format(FileUtils.readResourceAsString(CONSULTA_SALDO_CREDITO), dto.buildFiltro());
        Long numeroTotal = getTotal(sql, parameters);

        String sqlComPaginacao = montaSqlComPaginacao(sql, pageable);
        List<ConsultaSaldoCreditoDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters,
                new RalronexBeanPropertyRowMapper<>(ConsultaSaldoCreditoDTO.class));

        // A null count becomes a total of 0 so PageImpl always receives a number.
        return new PageImpl<>(pagedRows, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }

    /**
     * Same flow as consultaCredito over the debt template; the year is bound as nranodivida
     * instead of nranocredito.
     */
    public Page<ConsultaSaldoDividaDTO> consultaDivida(FiltroConsultaSaldoDTO dto, Integer exercicioImplantacao, Pageable pageable) {
        if (Objects.isNull(exercicioImplantacao)) {
            throw new EloValidationException(String.format("O valor do parametro %s precisa ser configurado.", ParametroGeralEnum.SIMAM_EXERCICIO_IMPLANTACAO.getValue()));
        }

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("dataSaldo", dto.getDataInicial().with(TemporalAdjusters.firstDayOfYear()), Types.DATE);
        parameters.addValue("dataInicial", dto.getDataInicial(), Types.DATE);
        parameters.addValue("dataFinal", dto.getDataFinal(), Types.DATE);
        parameters.addValue("nranodivida", dto.getDataInicial().getYear(), Types.NUMERIC);
        parameters.addValue("exercicioImplantacao", exercicioImplantacao, Types.NUMERIC);


        String sql = String.format(FileUtils.readResourceAsString(CONSULTA_SALDO_DIVIDA), dto.buildFiltro());
        Long numeroTotal = getTotal(sql, parameters);

        String sqlComPaginacao = montaSqlComPaginacao(sql, pageable);
        List<ConsultaSaldoDividaDTO> pagedRows = jdbcTemplate.query(sqlComPaginacao, parameters,
                new RalronexBeanPropertyRowMapper<>(ConsultaSaldoDividaDTO.class));

        return new PageImpl<>(pagedRows, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }

    /**
     * Counts the full unpaged result by wrapping it as the derived table count_query. It runs
     * before sorting and paging, so the total ignores the page limits.
     */
    private Long getTotal(String sql, MapSqlParameterSource parameters) {
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);
        return jdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));
    }

    /**
     * Appends the Pageable's sort clause before SqlUtils adds pagination for the datasource's
     * database, so the rows are ordered before the page is cut.
     */
    private String montaSqlComPaginacao(String sql, Pageable pageable) {
        String finalSort = SqlUtils.getFinalSort(pageable);
        return SqlUtils.withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
    }
}
