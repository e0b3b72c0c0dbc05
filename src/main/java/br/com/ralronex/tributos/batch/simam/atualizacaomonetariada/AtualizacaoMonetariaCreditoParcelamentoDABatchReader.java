/*
 * Streams the parcelamento and receita rows that the processor works on, through a JDBC cursor
 * over an SQL file read from the classpath. The constructor takes dataInicial, dataFinal and
 * entidade from the job parameters and writes them straight into the SQL text before setting it,
 * so the query runs with no bound parameters.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoReceitaDTO;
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
public class AtualizacaoMonetariaCreditoParcelamentoDABatchReader extends JdbcCursorItemReader<AtualizacaoMonetariaDAParcelamentoReceitaDTO> {


    public AtualizacaoMonetariaCreditoParcelamentoDABatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters, final DataSource dataSource) {

        // The dates are cast from java.util.Date; entidade goes through String.valueOf, so an
        // absent value becomes the text null.
        final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        final String entidade = String.valueOf(jobParameters.get("entidade"));

        setFetchSize(1000);
        // The name is the key under which the reader keeps its state in the execution context.
        setName("atualizacaoMonetariaDAParcelamentoReceitaPrincipal");
        setDataSource(dataSource);
        // Skips the check that the row mapper left the cursor on the current row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaDAParcelamentoReceitaDTO.class));

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDAParcelamentoReceitaPrincipal.sql");
        sqlLancamentos = sqlLancamentos.replace(":entidade", entidade);
        // A LocalDate prints in ISO year-month-day form and is wrapped in single quotes here,
        // while entidade above goes in unquoted.
        sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
        sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));

        setSql(sqlLancamentos);

    }

}
