/*
 * Streams the rows to reverse from a JDBC cursor, using an SQL file whose placeholders are filled
 * from the job parameters when the reader is built. Each row is mapped to
 * EstornoDeducaoCreditoConsultaDTO by property name.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;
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
public class EstornoDeducaoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<EstornoDeducaoCreditoConsultaDTO> {

    public EstornoDeducaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                            DataSource dataSource) {

        // The dates are cast to java.util.Date, so these parameters must be date-typed. entidade
        // and exercicio go through String.valueOf, which turns a missing one into the text null.
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));

        // The driver fetches up to 10,000 rows per round trip.
        this.setFetchSize(10_000);
        this.setName("simamEstornoDeducaoCreditoId");
        this.setDataSource(dataSource);
        // With verification off, the reader does not check that the row mapper left the cursor on
        // the same row.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoBatch.sql");

        // replace swaps every occurrence of a placeholder. The dates are inserted as quoted
        // yyyy-MM-dd text from LocalDate.toString, while the entity and the year go in unquoted.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        this.setSqlWithTotalTracking(sql);
    }

}
