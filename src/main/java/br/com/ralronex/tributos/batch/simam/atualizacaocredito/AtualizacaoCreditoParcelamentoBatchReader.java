/*
 * Step-scoped JDBC cursor reader that streams rows from a classpath SQL script and maps each row
 * onto AtualizacaoCreditoParcelamentoConsultaDTO. The constructor reads the job parameters and
 * substitutes their values into the SQL text by plain string replacement. It then configures the
 * cursor and sets the final SQL. No bind parameters are used.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class AtualizacaoCreditoParcelamentoBatchReader
        extends JdbcCursorItemReader<AtualizacaoCreditoParcelamentoConsultaDTO> {

    @SuppressWarnings("unchecked")
    public AtualizacaoCreditoParcelamentoBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource) {

        // String.valueOf turns an absent key into the text "null", which would then be written
        // into the SQL as is.
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Asks the JDBC driver to fetch rows from the open cursor in batches of 10,000.
        setFetchSize(10_000);
        setName("simamAtualizacaoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoParcelamentoConsultaDTO.class));
        String sql = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoParcelamentoBatch.sql");

        // Dates are inserted as quoted ISO text; for example, 2023-01-31 becomes '2023-01-31'.
        // entidade and exercicio below are inserted unquoted.
        sql = sql.replace(":dataInicial", "'".concat(dataInicial.toString()).concat("'"));
        sql = sql.replace(":dataFinal", "'".concat(dataFinal.toString()).concat("'"));
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        setSql(sql);
    }


}
