/*
 * Streams reversal rows from a SQL resource file into the DTO that the processor consumes, with
 * one cursor per step execution. The constructor reads the job parameters and loads the SQL text.
 * It substitutes the named placeholders directly into that text, then hands the result to the base
 * class through setSqlWithTotalTracking. Numeric parameters must match an integer pattern before
 * substitution, and the dates are inserted as quoted literals.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class EstornoAtualizacaoMonetariaCreditoDABatchReader extends TotalItemsJdbcCursorItemReader<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO> {

    public EstornoAtualizacaoMonetariaCreditoDABatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                                    final DataSource dataSource) {
        // The parameter is cast to Date, so a value of another type throws ClassCastException.
        final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        // A missing parameter becomes the text "null", which numero then rejects.
        final String entidade = String.valueOf(jobParameters.get("entidade"));
        final String exercicio = String.valueOf(jobParameters.get("exercicio"));

        // Rows are fetched from the database in batches of 10000 per round trip.
        setFetchSize(10000);
        setName("simamAtualizacaoMonetariaId");
        setDataSource(dataSource);
        // This turns off Spring Batch's check that the row mapper did not move the cursor.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCreditoDAConsultaDTO.class));
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoMonetariaDABatch.sql");
        // String.replace changes every occurrence and matches prefixes too. With entidade 42, each
        // ":entidade" becomes 42, and a longer name starting with ":entidade" would also be
        // altered.
        sqlLancamentos = sqlLancamentos.replace(":entidade", numero(entidade));
        sqlLancamentos = sqlLancamentos.replace(":exercicio", numero(exercicio));
        // LocalDate.toString gives the ISO year-month-day form, which is wrapped in single quotes
        // as a SQL literal.
        sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
        sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));

        setSqlWithTotalTracking(sqlLancamentos);
    }

    private static String numero(final String valor) {
        // Only an optional minus sign followed by digits passes. For example, "42" and "-7" are
        // accepted, while "null" or "1.5" throw before any text reaches the SQL.
        if (!valor.matches("-?\\d+")) {
            throw new IllegalArgumentException("Invalid numeric job parameter: " + valor);
        }
        return valor;
    }

}
