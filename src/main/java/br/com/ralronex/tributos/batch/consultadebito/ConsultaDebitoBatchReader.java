/*
 * Streams, through a JDBC cursor, the ids of the debits that match the job's filter, one Long per
 * row, which the processor then receives. The constructor deserializes the "filtro" JSON job
 * parameter and builds the SQL from a resource template before the reader opens.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class ConsultaDebitoBatchReader extends JdbcCursorItemReader<Long> {

    private static final String SQL_FIND_DEBITOS_CONSTITUIDOS = "br/com/ralronex/tributos/repository/find-debito-constituido.sql";

    public ConsultaDebitoBatchReader(@Value(value = "#{jobParameters}") Map<String, Object> jobParameters,
                                     DataSource dataSource,
                                     ObjectMapper objectMapper) throws IOException {
        this.setFetchSize(10);
        // Spring Batch prefixes with this name the keys under which the reader saves its position
        // in the step execution context.
        this.setName("debitoConsultaId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);
        // Reads the IDDEBITO column selected in buildQuery. JDBC column lookups by name ignore
        // case.
        this.setRowMapper((rs, rowNum) -> rs.getLong("idDebito"));
        this.setSql(Objects.requireNonNull(buildQuery(jobParameters, objectMapper)));
    }

    private String buildQuery(Map<String, Object> jobParameters, ObjectMapper objectMapper) throws IOException {
        FiltroConsultaDebitoDTO filtro = objectMapper.readValue((String) jobParameters.get("filtro"), FiltroConsultaDebitoDTO.class);
        String select = "SELECT IDDEBITO ";
        String fromTemplate = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_CONSTITUIDOS);
        // The template takes four values in order: the select list, the joins, the where clause
        // and the group by.
        String query = String.format(fromTemplate,
                select,
                filtro.generateJoins(),
                filtro.generateWhereWithCte(),
                filtro.buildGroupBy());
        // When a CTE is used, the filter builds the CTE prefix from the same template and puts it
        // in front of the finished query.
        if (filtro.utilizaCte()) {
            query = filtro.buildCte(fromTemplate).concat(query);
        }
        log.debug("ConsultaDebitoBatchReader - SQL utilizado no reader da consulta de débitos: {}", query);
        return query;
    }

}
