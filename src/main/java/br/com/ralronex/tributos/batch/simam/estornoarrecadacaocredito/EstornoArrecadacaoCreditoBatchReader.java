/*
 * Streams reversal rows for one step from a SQL resource through a JDBC cursor, mapping each row's
 * columns onto EstornoArrecadacaoCreditoConsultaDTO properties. The constructor takes entidade,
 * dataInicial, dataFinal and exercicio from the step-scoped job parameters and writes them into
 * the SQL text. Dates go in as quoted ISO text and numbers in plain decimal form.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;
import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;

@Component
@StepScope
public class EstornoArrecadacaoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<EstornoArrecadacaoCreditoConsultaDTO> {

    public EstornoArrecadacaoCreditoBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                                final DataSource dataSource) {
        // entidade and exercicio pass through valorNumerico, so the text placed in the SQL is a
        // plain number, or the word null when the parameter is absent.
        String entidade = valorNumerico(jobParameters.get("entidade"));
        LocalDate dataInicial = dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = dateToLocalDate((Date) jobParameters.get("dataFinal"));
        String exercicio = valorNumerico(jobParameters.get("exercicio"));

        // Asks the driver for up to 10000 rows per round trip while the cursor is read.
        this.setFetchSize(10000);
        // The name prefixes the reader's keys in the step execution context.
        this.setName("simamEstornoArrecadacaoCreditoId");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoConsultaDTO.class));

        // os parâmetros são substituídos diretamente no texto do SQL
        String sql = readResourceAsString("sql/simam/estornoArrecadacaoCreditoBatch.sql");
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        super.setSqlWithTotalTracking(sql);
    }

    /**
     * Normalises a numeric parameter. Null becomes the text null; otherwise the trimmed text is
     * parsed as BigDecimal, so " 42 " gives 42 and 1E+3 gives 1000. Non-numeric text throws
     * NumberFormatException.
     */
    private static String valorNumerico(final Object valor) {
        if (valor == null) {
            return String.valueOf(valor);
        }
        return new BigDecimal(String.valueOf(valor).trim()).toPlainString();
    }
}
