/*
 * Streams credit-deduction records over a JDBC cursor for the nrCredito pass. Its query comes from
 * a classpath SQL resource, with the job's dataInicial and dataFinal inserted as text.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.lang.Boolean.FALSE;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class AtribuirNrCreditoDeducaoCreditoReader extends JdbcCursorItemReader<DeducaoCreditoMaDTO> {

    public AtribuirNrCreditoDeducaoCreditoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // The casts require both job parameters to be java.util.Date instances.
        LocalDate dataInicial = dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Rows arrive one per driver round trip instead of in larger batches.
        setFetchSize(1);
        // The key prefix under which the reader's position is kept in the step's execution
        // context.
        setName("deducaoCreditoAtribuirNrCredito");
        setDataSource(dataSource);
        // Disables Spring Batch's check that mapping a row did not move the cursor.
        setVerifyCursorPosition(FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DeducaoCreditoMaDTO.class));

        // LocalDate.toString gives yyyy-MM-dd, and wrapping it in single quotes makes it a SQL
        // string literal wherever the placeholder appears.
        String sql = FileUtils.readResourceAsString("sql/simam/atribuirnrcredito/deducaoCreditoMa.sql")
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        setSql(sql);
    }
}
