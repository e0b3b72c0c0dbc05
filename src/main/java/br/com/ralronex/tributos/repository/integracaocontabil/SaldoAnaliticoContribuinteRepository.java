/*
 * Runs the analytic contributor-balance query for one entity up to a reference date and maps each
 * row to a DTO by property name. The SQL text is read from a classpath resource on each call and
 * bound with the entity, the reference date and a fixed grouping type.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.SaldoAnaliticoContribuinteConsultaDTO;

import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SaldoAnaliticoContribuinteRepository {
	
	private static final Logger LOG = LoggerFactory.getLogger(SaldoAnaliticoContribuinteRepository.class);

    /**
     * Lower-case parameter keys; they must match the named placeholders in the SQL resource
     * exactly.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_REFERENCIA = "datareferencia";
    private static final String TIPO_AGRUPAMENTO = "tipoagrupamento";	
	
	private static final String QUERY_SALDO_ANALITICO_CONTRIBUINTE = 
																  "br/com/ralronex/tributos/repository/integracaocontabil/saldo-analitico-contribuinte.sql";

	    
	private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
	
    public SaldoAnaliticoContribuinteRepository(final NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }	
	
    public List<SaldoAnaliticoContribuinteConsultaDTO> getSaldoAnaliticoContribuinte(Long entidade, LocalDate dataFinal) {
    	MapSqlParameterSource parameters = new MapSqlParameterSource();
    	parameters.addValue(ENTIDADE, entidade);
    	// Grouping is always the first-load analytic-balance value, passed by enum name, so
    	// callers cannot choose another grouping.
    	parameters.addValue(TIPO_AGRUPAMENTO, ConsultaDebitoTipoAgrupamento.SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA.name());
    	// The LocalDate is bound as it is, leaving its conversion to the JDBC driver.
    	parameters.addValue(DATA_REFERENCIA, dataFinal);
    	// Logs the whole parameter map at info level before the SQL resource is read.
    	LOG.info("Efetuando a consulta do saldo analítico de contribuintes com os parâmetros: [{}]", parameters);
    	String sql = FileUtils.readResourceAsString(QUERY_SALDO_ANALITICO_CONTRIBUINTE);    	
    	return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(SaldoAnaliticoContribuinteConsultaDTO.class));
    }
	
}
