/*
 * A step-scoped paging JDBC reader that yields one BoletoRegistradoBatchDTO per boleto of the
 * calculation idCalculo whose convenio has registraboletoonline = 'S'. It builds its query from
 * the job parameters and from the minId/maxId the partitioner puts in the step context. SQL_FROM
 * and SQL_WHERE are public so the partitioner computes its range over the same rows.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BoletoRegistradoBatchDTO;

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
public class BoletoRegistradoBatchReader extends JdbcPagingItemReader<BoletoRegistradoBatchDTO> {
  /**
   * Each trailing backslash suppresses the newline, so the text block becomes one line with spaces
   * kept between clauses.
   */
  public static final String SQL_FROM = """
          from calculo c join calculocadastro c2 on \
          c2.calculo = c.id join tribcarnebloqueto t on \
          t.entidade = c2.entidade and \
          t.exercicio = c2.exercicio and \
          t.carne = c2.carne join tribbloqueto t2 on \
          t2.entidade = t.entidade and \
          t2.exerciciobloqueto = t.exercicio and \
          t2.bloqueto = t.bloqueto join tribmodelobloqueto t3 on \
          t3.modelobloqueto = t2.modelobloqueto join tribconvenio conv on \
          conv.entidade = t3.entidade and \
          conv.convenio = t3.convenio join entidade e on \
          e.entidade = c2.entidade \
          """;
  public static final String SQL_WHERE = """
          where c.id = :idCalculo and \
          conv.registraboletoonline = 'S' \
          """;
  public static final String SQL_BASE = SQL_FROM + SQL_WHERE;

  public BoletoRegistradoBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource,
      @Value("#{stepExecutionContext[minId]}") Long minId,
      @Value("#{stepExecutionContext[maxId]}") Long maxId)
      throws Exception {
    // The fetch size matches the chunk size of 500. The name prefixes the keys under which the
    // reader saves its position in the step context.
    setFetchSize(500);
    setName("boletoRegistradoId");
    setDataSource(dataSource);
    setRowMapper(new RalronexBeanPropertyRowMapper(BoletoRegistradoBatchDTO.class));
    setQueryProvider(queryProvider(jobParameters, dataSource, minId, maxId).getObject());
  }

  private SqlPagingQueryProviderFactoryBean queryProvider(
      Map<String, Object> jobParameters, DataSource dataSource, Long minId, Long maxId) {

    var provider = new SqlPagingQueryProviderFactoryBean();
    var idCalculo = (Long) jobParameters.get("idCalculo");
    // The id is written into the SQL text by replacing the named placeholder, so the provider
    // receives no parameter values.
    var whereClause = SQL_WHERE.replace(":idCalculo", idCalculo.toString());
    var apenasComErro = (String) jobParameters.get("apenasComErro");
    // A missing value, or anything other than a case-insensitive "true", leaves the error filter
    // off.
    Boolean processarApenasComErro = Objects.nonNull(apenasComErro) ? Boolean.parseBoolean(apenasComErro) : false;

    // Without both bounds, every matching boleto of the calculation is read. Both bounds are
    // inclusive, matching the partitioner's ranges.
    if (Objects.nonNull(minId) && Objects.nonNull(maxId)) {
      whereClause += " and t2.idkey >= " + minId + " and t2.idkey <= " + maxId;
    }

    if (Boolean.TRUE.equals(processarApenasComErro)) {
      whereClause += " and t.erroregistroboleto IS NOT NULL ";
    }

    provider.setDataSource(dataSource);
    // idkey is selected twice. The idkey alias serves as the paging sort key, and the other
    // aliases map by name onto the DTO.
    provider.setSelectClause(
        "select t2.idkey as idkey, t2.idkey idBloqueto, t2.modelobloqueto idModeloBoleto, e.cnpj cnpjEntidade, e.nome nomeEntidade, c2.id idCalculoCadastro, t.carne, t.erroregistroboleto ");
    provider.setFromClause(SQL_FROM);
    provider.setWhereClause(whereClause);
    provider.setSortKey("idkey");

    return provider;
  }
}
