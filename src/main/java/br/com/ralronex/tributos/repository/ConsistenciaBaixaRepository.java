/*
 * Loads the consistência-baixa SQL resource, binds entity, year, batch and the OCORRENCIA message
 * classification code as named parameters, splices a caller-supplied filter into the [FILTER]
 * placeholder and maps every row to ConsistenciaBaixaDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.dto.ConsistenciaBaixaDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ConsistenciaBaixaRepository {
    private static final String QUERY_CONSISTENCIA_BAIXA = "br/com/ralronex/tributos/repository/consistencia-baixa.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public List<ConsistenciaBaixaDTO> findConsistenciasBaixa(Long entidade, Long exercicio, Long lote, String sqlFilter) {
        var consistenciaBaixaSQL = FileUtils.readResourceAsString(QUERY_CONSISTENCIA_BAIXA);
        var parameters = new MapSqlParameterSource();
        parameters.addValue("EXERCICIO", exercicio);
        parameters.addValue("LOTE", lote);
        parameters.addValue("ENTIDADE", entidade);
        parameters.addValue("CLASSIFICACAOTIPOMENSAGEM", ClassificacaoTipoMensagem.OCORRENCIA.getCodigo());
        // An empty filter replaces [FILTER] with nothing, while a non-empty one gets a leading
        // AND, so "x = 1" becomes " AND x = 1" and can follow a preceding condition. The fragment
        // is raw SQL text, not a bound parameter, and a null filter fails here on isEmpty.
        if (!sqlFilter.isEmpty()) {
            sqlFilter = " AND " + sqlFilter;
        }
        var finalSql = consistenciaBaixaSQL.replace("[FILTER]", sqlFilter);
        return jdbcTemplate.query(finalSql, parameters, new RalronexBeanPropertyRowMapper<>(ConsistenciaBaixaDTO.class));
    }
}
