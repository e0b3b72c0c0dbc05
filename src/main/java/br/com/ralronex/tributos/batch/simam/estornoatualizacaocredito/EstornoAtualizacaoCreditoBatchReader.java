/*
 * Step-scoped JDBC cursor reader. It loads a SQL script from the classpath, writes the four job
 * parameters into its text, and maps each result row onto the consulta DTO by property name.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;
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
public class EstornoAtualizacaoCreditoBatchReader extends
    TotalItemsJdbcCursorItemReader<EstornoAtualizacaoCreditoConsultaDTO> {

  public EstornoAtualizacaoCreditoBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {

    // String.valueOf turns a missing parameter into the text "null".
    String entidade = String.valueOf(jobParameters.get("entidade"));
    String exercicio = String.valueOf(jobParameters.get("exercicio"));
    LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
    LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

    // Matches the step's chunk size of 10000.
    setFetchSize(10_000);
    setName("simamAtualizacaoCreditoId");
    setDataSource(dataSource);
    // Disables the check that the row mapper left the cursor on the expected row.
    setVerifyCursorPosition(Boolean.FALSE);
    setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoCreditoConsultaDTO.class));
    String sql = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoCreditoBatch.sql");
    // String.replace substitutes every occurrence. Dates are inlined as quoted ISO text such as
    // '2023-03-01', while entidade and exercicio are inlined unquoted.
    sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
    sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
    sql = sql.replace(":entidade", entidade);
    sql = sql.replace(":exercicio", exercicio);
    setSqlWithTotalTracking(sql);

  }
}
