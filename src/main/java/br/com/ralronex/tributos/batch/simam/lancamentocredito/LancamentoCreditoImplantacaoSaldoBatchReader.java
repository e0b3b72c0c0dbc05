/*
 * Step-scoped JDBC cursor reader that streams the balance-implantation rows from a bundled SQL
 * script and maps each row by bean property into LancamentoCreditoConsultaDTO for the processor.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class LancamentoCreditoImplantacaoSaldoBatchReader extends
    TotalItemsJdbcCursorItemReader<LancamentoCreditoConsultaDTO> {

  public LancamentoCreditoImplantacaoSaldoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource) throws Exception {
    // All three parameters must be present as Long values: a missing one fails below on toString,
    // and a non-Long one fails on the cast.
    Long entidade = (Long) jobParameters.get("entidade");
    Long exercicio = (Long) jobParameters.get("exercicio");
    Long idControle = (Long) jobParameters.get("idControle");

    setFetchSize(10000);
    setName("simamLancamentoCreditoImplantacaoSaldoId");
    setDataSource(dataSource);
    setVerifyCursorPosition(Boolean.FALSE);
    setRowMapper(new RalronexBeanPropertyRowMapper<>(LancamentoCreditoConsultaDTO.class));

    // Placeholders are substituted as literal text before the query is set, so the script must
    // spell them exactly :exercicio, :idcontrole and :entidade.
    String sqlBase = FileUtils.readResourceAsString("sql/simam/lancamentoCreditoImplantacaoSaldoBatch.sql");

    String sqlComParametros = sqlBase
        .replace(":exercicio", exercicio.toString())
        .replace(":idcontrole", idControle.toString())
        .replace(":entidade", entidade.toString());

    setSqlWithTotalTracking(sqlComParametros);
  }
}
