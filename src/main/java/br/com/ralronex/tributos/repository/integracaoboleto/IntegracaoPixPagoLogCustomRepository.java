/*
 * Runs a paged, filtered native SQL search over paid PIX integration logs with
 * NamedParameterJdbcTemplate. The filter DTO supplies both the where fragment, spliced into an SQL
 * template read from the classpath, and the named parameter values. The same SQL is counted first
 * and then paged through SqlUtils, and rows map by property name onto IntegracaoPixPagoLogDTO.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogFiltroDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Slf4j
public class IntegracaoPixPagoLogCustomRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Classpath SQL template; String.format inserts the filter's where fragment into it.
     */
    private static final String FIND = "br/com/ralronex/tributos/repository/integracaopix/findIntegracaoPixPagoLogs.sql";

    public Page<IntegracaoPixPagoLogDTO> find(IntegracaoPixPagoLogFiltroDTO filtro, Pageable pageable) {
        MapSqlParameterSource params = filtro.buildParams();

        // The template is reread on every call; the fragment holds only the SQL text, and its
        // values come from params, which must supply every name the fragment uses.
        String sql = String.format(FileUtils.readResourceAsString(FIND), filtro.buildWhere());

        // Total across all pages; a null count is treated as zero so that PageImpl receives a
        // number.
        Long total = Optional.ofNullable(SqlUtils.getCountTotal(sql, params, jdbcTemplate)).orElse(0L);

        // Pagination wraps the same filtered SQL, so the page rows and the total come from the
        // same filters.
        String sqlComPaginacao = SqlUtils.getSqlComPaginacao(sql, pageable, jdbcTemplate);
        log.debug("findIntegracoesPixPagoLogs - SQL utilizado na busca das integrações de pagamento com PIX (paginado): {}", sqlComPaginacao);
        log.debug("findIntegracoesPixPagoLogs - Parâmetros utilizados na busca das integrações de pagamento com PIX : {}", params.getValues());

        List<IntegracaoPixPagoLogDTO> pagedRows = jdbcTemplate.query(
            sqlComPaginacao,
            params,
            new RalronexBeanPropertyRowMapper<>(IntegracaoPixPagoLogDTO.class));

        return new PageImpl<>(pagedRows, pageable, total);
    }
}
