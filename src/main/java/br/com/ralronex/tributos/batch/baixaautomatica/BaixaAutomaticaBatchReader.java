/*
 * Reads, page by page, the composite ids of one payment batch's detail rows whose situation is V,
 * D, A or X, ordered by file sequence, and maps each row to a BaixaAutomaticaDetalheId. The batch
 * is selected by the entidade, exercicio and lote job parameters, which step scope makes available
 * when the constructor runs.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class BaixaAutomaticaBatchReader extends JdbcPagingItemReader<BaixaAutomaticaDetalheId> {

    public BaixaAutomaticaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) throws Exception {
        // A fetch size of 1 asks the driver for one row per round trip.
        setFetchSize(1);
        // The name prefixes the keys the reader saves in the step execution context for restart.
        setName("baixaAutomaticaId");
        setDataSource(dataSource);
        setRowMapper(new RalronexBeanPropertyRowMapper(BaixaAutomaticaDetalheId.class));
        // getObject builds a database-specific paging query provider from the data source, which
        // is why the constructor declares Exception.
        setQueryProvider(queryProvider(jobParameters, dataSource).getObject());
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(Map<String, Object> jobParameters, DataSource dataSource) {
        var provider = new SqlPagingQueryProviderFactoryBean();
        Long entidade = (Long) jobParameters.get("entidade");
        Long exercicio = (Long) jobParameters.get("exercicio");
        Long lote = (Long) jobParameters.get("lote");
        provider.setDataSource(dataSource);
        // Only the key columns are selected; the processor loads the full detail itself.
        provider.setSelectClause("SELECT entidade, exercicio, lote, sequenciaarquivo ");
        provider.setFromClause("FROM TRIBBAIXAAUTOMATICADETALHE ");
        // With entidade 1, exercicio 5 and lote 7, the clause ends "entidade = 1 and exercicio = 5
        // and lote = 7". Because %d needs Long values, the parameters must arrive as long job
        // parameters.
        provider.setWhereClause("WHERE situacao in ('V', 'D', 'A', 'X') and " + String.format("entidade = %d and exercicio = %d and lote = %d", entidade, exercicio, lote));
        // The paging sort key must be unique within the filtered rows, or pages can skip or repeat
        // rows.
        provider.setSortKey("sequenciaarquivo");
        return provider;
    }
}
