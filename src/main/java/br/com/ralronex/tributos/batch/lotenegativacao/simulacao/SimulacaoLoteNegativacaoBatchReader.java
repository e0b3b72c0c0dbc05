/*
 * Streams the debts eligible for the negativation-lot simulation from the database through a JDBC
 * cursor. The constructor runs once per step because of step scope. It loads the SQL text from a
 * classpath resource, fills its entity and filter placeholders from job parameters, and maps each
 * row onto a DebitoSimulacaoLoteNegativacaoDTO by bean property names.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.GeracaoLoteNegativacaoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class SimulacaoLoteNegativacaoBatchReader extends JdbcCursorItemReader<DebitoSimulacaoLoteNegativacaoDTO> {

    private static final String SQL_FIND_DEBITOS = "br/com/ralronex/tributos/repository/lotenegativacao/find-debitos-simulacao-negativacao.sql";

    public SimulacaoLoteNegativacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                               DataSource dataSource, ObjectMapper objectMapper) throws JsonProcessingException {
        // Rows come from the driver 500 at a time while the cursor stays open across chunks.
        setFetchSize(500);
        // The name prefixes this reader's keys in the step execution context, where its restart
        // state is kept.
        setName("debitoGeracaoNegativacaoPaging");
        setDataSource(dataSource);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitoSimulacaoLoteNegativacaoDTO.class));

        // The entity parameter must be present, because a null value fails at toString below.
        Long entidade = (Long) jobParameters.get("entidade");
        String filtro = objectMapper.readValue((String) jobParameters.get("geracaoLoteNegativacaoDto"), GeracaoLoteNegativacaoDTO.class).filterWithValues();
        // Both placeholders are filled by plain text substitution rather than bind parameters, so
        // the entity id and the filter string become part of the SQL text itself.
        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS).replace(":entidade", entidade.toString()).replace("$[FILTROS]", filtro);

        setSql(sql);
    }

}
