/*
 * Streams the debts eligible for a CDA batch through a step-scoped JDBC cursor and maps each row
 * to `DebitoGeracaoCdaDTO`. The SQL is loaded from a classpath file, and its entity and filter
 * placeholders are filled from the job parameters when the bean is built.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;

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
public class SimulacaoLoteCdaBatchReader extends JdbcCursorItemReader<DebitoGeracaoCdaDTO> {

    public SimulacaoLoteCdaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource,
                                       ObjectMapper objectMapper) throws JsonProcessingException {
        Long entidade = (Long) jobParameters.get("entidade");

        // The filter is a SQL fragment built by the DTO from the values chosen for the batch.
        String filtro = objectMapper.readValue((String) jobParameters.get("geracaoLoteCdaDto"), GeracaoLoteCdaDTO.class)
                .filterWithValues();

        // Both placeholders are replaced as plain text rather than bound as parameters:
        // `:entidade` becomes the entity number and `$[FILTROS]` becomes the filter fragment.
        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/find-debito-geracao-cda.sql")
                .replace(":entidade", entidade.toString())
                .replace("$[FILTROS]", filtro);

        // Rows are fetched from the database 1000 at a time.
        setFetchSize(1000);
        setName("debitoGeracaoCda");
        setDataSource(dataSource);
        // Turns off the reader's check that the row mapper left the cursor on the expected row.
        setVerifyCursorPosition(false);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitoGeracaoCdaDTO.class));
        setSql(sql);
    }
}
