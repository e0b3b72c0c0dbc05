/*
 * Runs the analytic taxpayer deduction query: the filter DTO supplies both the named parameter
 * values and three WHERE fragments that are formatted into a classpath SQL template before
 * execution.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte.DeducaoAnaliticaContribuinteConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDeducaoAnaliticaContribuinteDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DeducaoAnaliticaContribuinteRepository {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeducaoAnaliticaContribuinteRepository.class);
    private static final String QUERY_DEDUCAO_ANALITICA_CONTRIBUINTE = "br/com/ralronex/tributos/repository/integracaocontabil/deducao-analitica-contribuinte.sql";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DeducaoAnaliticaContribuinteRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    public List<DeducaoAnaliticaContribuinteConsultaDTO> findAllDeducoesAnaliticasContribuinte(FiltroDeducaoAnaliticaContribuinteDTO filtroDeducaoAnaliticaContribuinteDTO) {
        // Built first and logged; the values are bound by name only at execution, so any name used
        // in the template or the three fragments must exist in this source or the query fails.
        MapSqlParameterSource parameters = filtroDeducaoAnaliticaContribuinteDTO.buildMapSqlParameter();

        LOGGER.info("Efetuando a consulta das deduções analíticas dos contribuintes com os parâmetros: [{}]", parameters);
        // String.format fills the template's %s slots in order with the deduction, exemption and
        // discount conditions; any literal percent sign in the file, as in a LIKE pattern, must be
        // written %% to survive formatting.
        String sqlDeducaoAnaliticaContribuinte = String.format(FileUtils.readResourceAsString(QUERY_DEDUCAO_ANALITICA_CONTRIBUINTE),
                filtroDeducaoAnaliticaContribuinteDTO.buildWhereClauseDeducao(),
                filtroDeducaoAnaliticaContribuinteDTO.buildWhereClauseInsencoes(),
                filtroDeducaoAnaliticaContribuinteDTO.buildWhereClauseDescontos());

        // Each row is mapped by the bean-property mapper to a consultation DTO; when nothing
        // matches, an empty list is returned.
        return namedParameterJdbcTemplate.query(sqlDeducaoAnaliticaContribuinte, parameters,
                new RalronexBeanPropertyRowMapper<>(DeducaoAnaliticaContribuinteConsultaDTO.class));
    }
}
