/*
 * Pages through the ids of a lot's items whose situation is neither BOLETO_GERADO nor
 * GERANDO_BOLETO, in id order. When the partitioner has put minId and maxId in the step context,
 * the read is limited to that range.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoBoletoEmLoteBatchReader extends JdbcPagingItemReader<Long> {

  private static final String FROM = "FROM triblotegeracaoboletoitem";

  private static final String WHERE =
      "WHERE idlote = :idLote AND situacao NOT IN  ('BOLETO_GERADO','GERANDO_BOLETO')";

  public static final String SQL_BASE = FROM + " " + WHERE;

  public GeracaoBoletoEmLoteBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource,
      @Value("#{stepExecutionContext[minId]}") Long minId,
      @Value("#{stepExecutionContext[maxId]}") Long maxId)
      throws Exception {

    this.setFetchSize(10);
    // The name prefixes the keys under which the reader saves its position in the step context, so
    // a restart resumes inside the same partition.
    this.setName("idLoteGeracaoBoletoItem");
    this.setDataSource(dataSource);
    this.setRowMapper((rs, rowNum) -> rs.getLong("id"));
    this.setQueryProvider(queryProvider(jobParameters, dataSource, minId, maxId).getObject());
  }

  private SqlPagingQueryProviderFactoryBean queryProvider(
      Map<String, Object> jobParameters, DataSource dataSource, Long minId, Long maxId) {

    Long idLote = (Long) jobParameters.get("idLote");

    // idLote is written into the clause as a literal. For example, idLote 42 with range 100..149
    // gives WHERE idlote = 42 AND situacao NOT IN (...) AND id >= 100 AND id <= 149. With no range
    // the whole lot is read.
    String sqlWhere =
        WHERE.replace(":idLote", idLote.toString());

    if (Objects.nonNull(minId) && Objects.nonNull(maxId)) {
      sqlWhere += " AND id >= " + minId + " AND id <= " + maxId;
    }

    SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();
    provider.setDataSource(dataSource);
    provider.setSelectClause("SELECT id");
    provider.setFromClause(FROM);
    provider.setWhereClause(sqlWhere);
    // Each page continues after the last id read, in id order.
    provider.setSortKey("id");

    return provider;
  }
}
