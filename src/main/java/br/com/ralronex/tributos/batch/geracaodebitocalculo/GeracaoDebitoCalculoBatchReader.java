/*
 * Reads, page by page, the ids of calculocadastro rows of one cálculo that have no débito yet and
 * no recorded inconsistency. The read is limited to an id range when the partition supplies one.
 * Because the reader is step-scoped, a fresh one is built for each partition from that partition's
 * execution context.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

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
public class GeracaoDebitoCalculoBatchReader extends JdbcPagingItemReader<Long> {

    private static final String FROM = "FROM calculocadastro cc";
    private static final String WHERE = "WHERE cc.calculo = :idCalculo" +
            " and cc.iddebito is null" +
            " and not exists ( select * from calculoinconsistencia ci " +
            " where cc.id = ci.calculocadastro) ";

    public static final String SQL_BASE = FROM + " " + WHERE ;

    public GeracaoDebitoCalculoBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                           final DataSource dataSource,
                                           @Value("#{stepExecutionContext[minId]}") final Long minId,
                                           @Value("#{stepExecutionContext[maxId]}") final Long maxId) throws Exception {

        // The name is the prefix under which the reader saves its position in the step execution
        // context, which is used to resume on restart. The fetch size matches the chunk size of
        // 10.
        setFetchSize(10);
        setName("idCalculoCadastroConsistente");
        setDataSource(dataSource);
        setRowMapper((resultSet, i) -> resultSet.getLong("id"));
        // getObject asks the factory bean for a paging query provider that matches the database
        // behind the DataSource.
        setQueryProvider(queryProvider(jobParameters, dataSource, minId, maxId).getObject());
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(final Map<String, Object> jobParameters, final DataSource dataSource,
                                                            final Long minId, final Long maxId) {
        // idCalculo must be a Long job parameter. Its value is written into the SQL as a literal
        // rather than bound as a parameter.
        final Long idCalculo = (Long) jobParameters.get("idCalculo");
        String sqlWhere = WHERE.replace(":idCalculo", idCalculo.toString());
        // Both bounds are inclusive: minId 1 and maxId 500 read ids 1 through 500. When either
        // bound is null, as in the unpartitioned test step, every matching row is read.
        if (Objects.nonNull(minId) && Objects.nonNull(maxId)) {
            sqlWhere += " and id >= " + minId + " and id <= " + maxId;
        }

        final SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();
        provider.setDataSource(dataSource);
        provider.setSelectClause("SELECT id");
        provider.setFromClause(FROM);
        provider.setWhereClause(sqlWhere);
        // Ordering by id also drives paging: each page after the first starts after the last id
        // already read.
        provider.setSortKey("id");

        return provider;
    }
}
