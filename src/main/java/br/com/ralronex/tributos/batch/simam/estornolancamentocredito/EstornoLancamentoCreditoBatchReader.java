/*
 * Streams the query rows for the reversal step through a JDBC cursor, mapping each row onto the
 * consultation DTO by property name. The SQL is loaded from a classpath resource. Job parameters
 * are substituted into it as literal text before the base reader receives it.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoLancamentoCreditoBatchReader
        extends TotalItemsJdbcCursorItemReader<EstornoLancamentoCreditoConsultaDTO> {

    /**
     * The bean is step scoped so that jobParameters can be resolved when it is created. Dates
     * arrive as java.util.Date and are converted to LocalDate for formatting.
     */
    public EstornoLancamentoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                               DataSource dataSource) {
        Long entidade = (Long) jobParameters.get("entidade");
        Long exercicio = (Long) jobParameters.get("exercicio");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Matches the step's chunk size, so each chunk corresponds to about one fetch from the
        // cursor.
        setFetchSize(10000);
        setName("simamEstornoLancamentoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoConsultaDTO.class));
        String sql = FileUtils.readResourceAsString("sql/simam/estornoLancamentoCreditoBatch.sql");
        // Each placeholder is replaced with plain text. Numbers are inserted as is, and dates are
        // inserted as quoted ISO literals, for example '2024-01-31' style yyyy-MM-dd.
        String sqlComParametros = sql
                .replace(":entidade", entidade.toString())
                .replace(":exercicio", exercicio.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));
        setSqlWithTotalTracking(sqlComParametros);
    }
}
