/*
 * Pages through distinct ids of debits that can go into a livro. The conditions are: the entity
 * from the job parameters, a constituted debit, an installment not yet in a livro, overdue, with a
 * positive revenue value, an active cadastro, and a situation of type 'A'. The clause from the
 * job's serialized filter is added to these. Pages are ordered and resumed by iddebito.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class LivroDividaAtivaBatchReader extends JdbcPagingItemReader<Long> {

  public LivroDividaAtivaBatchReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      DataSource dataSource,
      ObjectMapper objectMapper) throws Exception {

    // Only the JDBC fetch size is set. The page size keeps the reader's default.
    this.setFetchSize(10);
    // The name prefixes the keys this reader saves in the step execution context.
    this.setName("geracaoLivroDividaAtivaDebitoId");
    this.setDataSource(dataSource);
    this.setRowMapper((rs, rowNum) -> rs.getLong("idDebito"));
    // getObject() turns the factory into a PagingQueryProvider for the database behind the
    // DataSource. Because this happens in the constructor, the query is built when the step-scoped
    // bean is created.
    this.setQueryProvider(queryProvider(jobParameters, objectMapper, dataSource).getObject());
  }

  private SqlPagingQueryProviderFactoryBean queryProvider(Map<String, Object> jobParameters,
      ObjectMapper objectMapper,
      DataSource dataSource) throws IOException {
    final SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();

    // filtro arrives as a JSON string and is turned into a FiltroGeraLivroDTO. Malformed JSON
    // throws IOException, and the reader bean is not created.
    FiltroGeraLivroDTO filtroGeraLivroDTO = objectMapper.readValue((String) jobParameters.get("filtro"),
        FiltroGeraLivroDTO.class);
    // Only the string "P" gives true. Any other value, or a missing key, gives false and selects
    // the other filter form.
    Boolean inscricaoPorParcela = "P".equals(jobParameters.get("inscricaoPorParcela"));

    // Must be a long job parameter, or this cast fails.
    Long entidade = (Long) jobParameters.get("entidade");

    provider.setDataSource(dataSource);
    // The joins produce one row per installment revenue line. Example: a debit with 3 installments
    // of 2 revenues each gives 6 rows, and DISTINCT reduces them to 1 id.
    provider.setSelectClause("SELECT DISTINCT IDDEBITO");
    // The joins link each debit to its installments, their revenue lines, the cadastro and its
    // person, the installment situation and its type, and the guide.
    provider.setFromClause(
          "FROM TRIBDEBITO TD "
        + "JOIN TRIBDEBITOPARCELA TDP "
        + " ON TD.ENTIDADE = TDP.ENTIDADE "
        + "AND TD.EXERCICIO = TDP.EXERCICIO "
        + "AND TD.TIPOCADASTRO = TDP.TIPOCADASTRO "
        + "AND TD.CADASTROGERAL = TDP.CADASTROGERAL "
        + "AND TD.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO "
        + "AND TD.SUBDIVIDA = TDP.SUBDIVIDA "
        + "JOIN TRIBDEBITOPARCELARECEITA TDPR "
        + " ON TDP.ENTIDADE = TDPR.ENTIDADE "
        + "AND TDP.EXERCICIO = TDPR.EXERCICIO "
        + "AND TDP.TIPOCADASTRO = TDPR.TIPOCADASTRO "
        + "AND TDP.CADASTROGERAL = TDPR.CADASTROGERAL "
        + "AND TDP.GUIARECOLHIMENTO = TDPR.GUIARECOLHIMENTO "
        + "AND TDP.SUBDIVIDA = TDPR.SUBDIVIDA "
        + "AND TDP.PARCELA = TDPR.PARCELA "
        + "JOIN TRIBCADASTROGERAL TCG "
        + " ON TCG.TIPOCADASTRO = TD.TIPOCADASTRO "
        + "AND TCG.CADASTROGERAL = TD.CADASTROGERAL "
        + "JOIN PESSOA PES "
        + " ON TCG.PESSOA = PES.PESSOA "
        + "JOIN TRIBSITUACAOPARCELA TSP "
        + " ON TSP.SITUACAOPARCELA = TDP.SITUACAODEBITO "
        + "JOIN TRIBTIPOSITUACAOPARCELA TTSP "
        + " ON TSP.TIPOSITUACAOPARCELA = TTSP.TIPOSITUACAOPARCELA "
        + "JOIN TRIBGUIARECOLHIMENTO TGR "
        + " ON TD.ENTIDADE = TGR.ENTIDADE "
        + "AND TD.EXERCICIO = TGR.EXERCICIO "
        + "AND TD.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO "
    );

    // entidade is formatted with %d. The filter text is appended directly after the TTSP.TIPO
    // condition, so it must be empty or a valid continuation of the WHERE clause.
    provider.setWhereClause(String.format(
          "WHERE TD.ENTIDADE = %d "
        + "  AND TD.CONSTITUIDO = 'S' "
        + "  AND TDP.LIVRO IS NULL "
        + "  AND COALESCE(TCG.EXCLUSAOLOGICA,'N') = 'N' "
        + "  AND TDPR.VALOR > 0 "
        + "  AND TDP.DATAVENCIMENTO < CURRENT_DATE "
        + "  AND TTSP.TIPO = 'A' "
        + "%s",
        entidade,
        filtroGeraLivroDTO.getFiltro(inscricaoPorParcela))
    );

    // The paging reader restarts each page after the last iddebito it read, so the key must be
    // unique per row. DISTINCT on the id makes it unique.
    provider.setSortKey("iddebito");

    return provider;
  }
}
