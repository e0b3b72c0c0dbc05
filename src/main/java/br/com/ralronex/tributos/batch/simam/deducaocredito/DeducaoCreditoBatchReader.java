/*
 * Streams the deduction query rows through a step-scoped JDBC cursor and maps each one into a
 * DeducaoCreditoConsultaDTO. The SQL is loaded from a classpath resource. Its named placeholders
 * are replaced with the job parameters as literal text, and the result is passed to the base
 * reader's total-tracking setter.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;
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
public class DeducaoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<DeducaoCreditoConsultaDTO> {

    public DeducaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                     DataSource dataSource) {


        LocalDate dataInicial = DateUtils.dateToLocalDate(((Date) jobParameters.get("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(((Date) jobParameters.get("dataFinal")));
        // String.valueOf turns a missing parameter into the text "null". exercicio is not among
        // the validator's required keys, so that text can end up in the SQL.
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));

        // The fetch size matches the step's chunk size of 10_000.
        this.setFetchSize(10_000);
        // This name prefixes the keys the reader stores in the execution context for its saved
        // state.
        this.setName("simamDeducaoCreditoId");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the same row.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(DeducaoCreditoConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/deducaoCreditoBatch.sql");
        // The dates are inserted as quoted ISO yyyy-MM-dd literals, while entidade and exercicio
        // go in unquoted. String.replace substitutes every occurrence of each placeholder.
        sql = sql.replace(":dataInicial", "'"+dataInicial.toString()+"'");
        sql = sql.replace(":dataFinal", "'"+dataFinal.toString()+"'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        this.setSqlWithTotalTracking(sql);

    }
}
