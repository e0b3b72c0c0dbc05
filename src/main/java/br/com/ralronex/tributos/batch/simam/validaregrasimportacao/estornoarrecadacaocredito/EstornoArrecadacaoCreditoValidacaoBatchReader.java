/*
 * Step-scoped JDBC cursor reader for collection-reversal credit records. It reads entidade and the
 * date range from the job parameters and inserts them as literal text into a SQL file loaded from
 * the classpath. It then maps each row to EstornoArrecadacaoCreditoValidacao by property name.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoarrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoArrecadacaoCreditoValidacaoBatchReader extends JdbcCursorItemReader<EstornoArrecadacaoCreditoValidacao> {

  public EstornoArrecadacaoCreditoValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
    // The casts assume entidade is a long parameter and both dates are date parameters; any other
    // type throws ClassCastException while the reader is built.
    Long entidade = (Long) jobParameters.get("entidade");
    LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
    LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
    setFetchSize(10000);
    // This name prefixes the keys the reader stores in the step ExecutionContext.
    setName("estornoArrecadacaoCreditoValidacaoId");
    setDataSource(dataSource);
    setVerifyCursorPosition(Boolean.FALSE);
    setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoValidacao.class));
    // String.replace swaps every occurrence, so a placeholder used twice in the SQL gets the same
    // value in both places. Dates become ISO yyyy-MM-dd text wrapped in single quotes, and
    // entidade is inserted as bare digits.
    String sql = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoArrecadacaoCreditoValidacao.sql")
        .replace(":entidade", entidade.toString())
        .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
        .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));
    setSql(sql);
  }

}
