/*
 * Reads tax-revenue collection totals and revenue-type lookups through a shared
 * NamedParameterJdbcTemplate. queryArrecadacaoPorTributo loads a classpath SQL template, splices
 * in the filter's WHERE text and binds a date range, while getAllTiposReceita runs an inline
 * search and returns code-to-description pairs in code order.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;

import java.sql.Date;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoPorTributoRepository {

    private static final String SQL_RESUMO_POR_TRIBUTO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-por-tributo.sql";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ArrecadacaoPorTributoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    public List<ArrecadacaoPorTributoValoresDTO> queryArrecadacaoPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The :FILTRO marker is replaced as plain text before execution; left in place, the
        // template would read it as a named parameter with no value and fail.
        String sql = FileUtils.readResourceAsString(SQL_RESUMO_POR_TRIBUTO).replace(":FILTRO", filtro.getWhereClausule());
        sqlBuilder.append(sql);
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The two bounds go in as SQL DATE under :dataInicio and :dataFim, so the template file or
        // the spliced filter text must use exactly those names.
        parameters.addValue("dataInicio", Date.valueOf(filtro.getDataInicio()), Types.DATE);
        parameters.addValue("dataFim", Date.valueOf(filtro.getDataFim()), Types.DATE);
        return namedParameterJdbcTemplate.query(sqlBuilder.toString(), parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorTributoValoresDTO.class));
    }

    public Map<String, String> getAllTiposReceita(String search) {
        String sql = "SELECT DISTINCT receita, descricao FROM tribreceita WHERE " +
                "LOWER(receita) LIKE CONCAT('%', LOWER(:search), '%') " +
                " OR LOWER(descricao) LIKE CONCAT('%', LOWER(:search), '%') ORDER BY receita";

        Map<String, Object> params = new HashMap<>();
        params.put("search", "%" + search + "%");
        // Rows arrive sorted by receita and fill a LinkedHashMap, so iteration keeps that order;
        // if one receita appears with two descriptions, the later row replaces the description
        // while the key keeps its first position.
        return namedParameterJdbcTemplate.queryForList(sql, params).stream().collect(LinkedHashMap::new, (m,v)->m.put((String) v.get("receita"), (String) v.get("descricao")), LinkedHashMap::putAll);
    }
}
