/*
 * Pages through the ids of one lot's items whose situation is APTO or ERRO_ENVIO, in id order. The
 * lot comes from the idLote job parameter, which is bound when this step-scoped bean is created.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Lê os ids dos itens do lote ainda aptos ou com erro de envio
 */
@Component
@StepScope
public class EnvioLoteCibBatchReader extends JdbcPagingItemReader<Long> {

    public EnvioLoteCibBatchReader(@Value("#{jobParameters['idLote']}") final Long idLote, final DataSource dataSource)
            throws Exception {
        // This is only the JDBC fetch hint; the page size stays at the reader's default.
        setFetchSize(500);
        // The name prefixes the keys under which the reader saves its position in the step's
        // execution context.
        setName("idLoteCibItem");
        setDataSource(dataSource);
        setRowMapper((rs, rowNum) -> rs.getLong("id"));
        // getObject builds a paging query for the database type found through the data source.
        setQueryProvider(queryProvider(idLote, dataSource).getObject());
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(final Long idLote, final DataSource dataSource) {
        final var provider = new SqlPagingQueryProviderFactoryBean();
        provider.setDataSource(dataSource);
        provider.setSelectClause("select id");
        provider.setFromClause("from TRIBLOTECIBITEM");
        provider.setWhereClause(String.format("where lote = %d and situacao in ('APTO', 'ERRO_ENVIO')", idLote));
        // The next page starts after the last id read, so items whose situation changes once
        // written do not shift the following pages.
        provider.setSortKey("id");
        return provider;
    }
}
