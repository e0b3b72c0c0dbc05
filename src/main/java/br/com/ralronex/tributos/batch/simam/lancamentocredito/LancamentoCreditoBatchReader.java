/*
 * Configures a step-scoped JDBC cursor reader from the job parameters. It loads the SQL from a
 * classpath resource and fills its placeholders by plain text replacement. The resulting query is
 * passed to the total-tracking setter, and each row is mapped onto LancamentoCreditoConsultaDTO by
 * bean properties.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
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
public class LancamentoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<LancamentoCreditoConsultaDTO> {

  public LancamentoCreditoBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource) throws Exception {

    // Plain casts; a missing entidade or exercicio fails at toString during replacement, and a
    // missing date fails during conversion.
    Long entidade = (Long) jobParameters.get("entidade");
    Long exercicio = (Long) jobParameters.get("exercicio");
    LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
    LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

    setFetchSize(10000);
    setName("simamLancamentoCreditoId");
    setDataSource(dataSource);
    // Turns off the check that the row mapper left the cursor where it found it.
    setVerifyCursorPosition(Boolean.FALSE);
    setRowMapper(new RalronexBeanPropertyRowMapper<>(LancamentoCreditoConsultaDTO.class));

    String sqlBase = FileUtils.readResourceAsString("sql/simam/lancamentoCreditoBatch.sql");

    // Each replace swaps every literal occurrence; dates go in quoted in ISO form, e.g.
    // '2023-01-01', and the numbers go in unquoted.
    String sqlComParametros = sqlBase.replace(":dataInicial",
        StringUtils.wrap(dataInicial.toString(), "'"))
        .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
        .replace(":entidade", entidade.toString())
        .replace(":exercicio", exercicio.toString());

    setSqlWithTotalTracking(sqlComParametros);
  }
}
