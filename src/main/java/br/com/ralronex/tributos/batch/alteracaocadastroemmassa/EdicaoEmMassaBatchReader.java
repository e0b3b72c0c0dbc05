/*
 * Step-scoped JDBC cursor reader that returns one Long cadastro id per row. It parses the "filtro"
 * job parameter from JSON into EdicaoEmMassaFiltroDTO. It then lets EdicaoEmMassaRepository build
 * the SQL from that filter and the "tipo" parameter.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.repository.EdicaoEmMassaRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Step scope delays construction until the step starts, so the jobParameters SpEL expression can
 * be resolved.
 */
@StepScope
@Component
public class EdicaoEmMassaBatchReader extends JdbcCursorItemReader<Long> {

    private final ObjectMapper objectMapper;

    public EdicaoEmMassaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                    DataSource dataSource,
                                    EdicaoEmMassaRepository edicaoEmMassaRepository,
                                    ObjectMapper objectMapper) throws JsonProcessingException {
        this.objectMapper = objectMapper;
        // Matches the step's chunk size of 1000, so one database fetch fills about one chunk.
        setFetchSize(1000);
        // Spring Batch uses the reader name as the prefix for the read count it saves in the
        // execution context for restarts.
        setName("edicaoEmMassaId");
        setDataSource(dataSource);
        setVerifyCursorPosition(false);
        // Only the idCadastro column is mapped; the processor is what loads the full entity.
        setRowMapper((rs, rowNum) -> rs.getLong("idCadastro"));
        setSql(getSql(jobParameters, edicaoEmMassaRepository));
    }

    private String getSql(Map<String, Object> jobParameters, EdicaoEmMassaRepository edicaoEmMassaRepository) throws JsonProcessingException {
        var filtro = objectMapper.readValue((String) jobParameters.get("filtro"), EdicaoEmMassaFiltroDTO.class);
        // TipoEdicaoEmMassa.valueOf throws IllegalArgumentException if the text matches no
        // constant.
        return edicaoEmMassaRepository.generateSql(filtro, TipoEdicaoEmMassa.valueOf(jobParameters.get("tipo").toString()));
    }
}
