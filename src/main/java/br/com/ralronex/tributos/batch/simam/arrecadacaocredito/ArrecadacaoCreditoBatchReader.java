/*
 * Step-scoped JDBC cursor reader that streams the collection-credit query rows as
 * ArrecadacaoCreditoConsultaDTO, mapping columns to bean properties. The SQL comes from a
 * classpath resource. Its named placeholders are replaced by job parameter values as literal text
 * before the statement goes to the superclass with total tracking.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ArrecadacaoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<ArrecadacaoCreditoConsultaDTO> {
    public ArrecadacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // String.valueOf turns a missing parameter into the text null, which would then be written
        // into the SQL as is.
        final String entidade = String.valueOf(jobParameters.get("entidade"));
        final String exercicio = String.valueOf(jobParameters.get("exercicio"));
        // The dates must be passed as java.util.Date job parameters; toString renders them as
        // yyyy-MM-dd, for example '2023-03-01'.
        final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10_000);
        setName("simamArrecadacaoCreditoId");
        setDataSource(dataSource);
        // Turns off Spring Batch's check that the row mapper left the cursor on the same row it
        // was given.
        setVerifyCursorPosition(false);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoConsultaDTO.class));
        String sql = FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoBatch.sql");

        // Plain text replacement of every occurrence: the dates are quoted literals, while
        // entidade and exercicio are inserted unquoted and so must be numeric.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        setSqlWithTotalTracking(sql);
    }
}
