/*
 * Reads, page by page through JDBC, the ids of calculoloteimpressaoitem rows whose calculocadastro
 * belongs to the calculation named by the job parameter idCalculo, and hands each id to the
 * processor as a Long. queryProvider builds the paging query for the database behind the
 * DataSource.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class CalculoAlteracaoVencimentoParcelaBatchReader extends JdbcPagingItemReader<Long> {

  public CalculoAlteracaoVencimentoParcelaBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource
  ) throws Exception {
    setFetchSize(10);
    // Spring Batch uses this name as the prefix of the reader's keys in the step execution
    // context, where it records its position for restarts.
    setName("calculoLoteImpressaoItemId");
    setDataSource(dataSource);
    setRowMapper((resultSet, rowNumber) -> resultSet.getLong("id"));
    // getObject builds the dialect-specific provider at once, so a failure to detect the database
    // surfaces here in the constructor.
    setQueryProvider(queryProvider(jobParameters, dataSource).getObject());
  }

  private SqlPagingQueryProviderFactoryBean queryProvider(Map<String, Object> jobParameters, DataSource dataSource) {
    SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();
    // The cast requires idCalculo to have been passed as a Long job parameter.
    final Long idCalculo = (Long) jobParameters.get("idCalculo");

    provider.setDataSource(dataSource);
    provider.setSelectClause("SELECT id");
    provider.setFromClause("FROM calculoloteimpressaoitem clii");
    provider.setWhereClause(
        String
            .format(
                "WHERE exists ("
                    + "    select *"
                    + "       from calculocadastro cc"
                    + "       where clii.idcalculocadastro = cc.id"
                    + "       and cc.calculo = %d"
                    + " )",
                idCalculo)
    );
    // Each page resumes after the last sort key of the previous one, so the key must be unique for
    // pages to neither overlap nor skip rows.
    provider.setSortKey("id");

    return provider;
  }

}
