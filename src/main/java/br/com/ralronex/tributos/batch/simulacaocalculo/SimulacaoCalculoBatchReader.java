/*
 * Reads, page by page in idkey order, the ids of the tribcadastrogeral rows that the simulation
 * must calculate. The WHERE clause is built from the filtroCadastro and tipoDivida job parameters
 * when this step-scoped bean is created, so each step execution gets its own query.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.domain.TipoDivida;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class SimulacaoCalculoBatchReader extends JdbcPagingItemReader<Long> {

    public SimulacaoCalculoBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource
    ) throws Exception {
        setFetchSize (50);
        // Serves as the key prefix for the reader's saved state in the step execution context,
        // which a restart uses.
        setName ("idCadastroGeral");
        setDataSource (dataSource);
        // Each row yields only its idkey as a Long, and that id is the item handed to the
        // processor.
        setRowMapper ((rs, rowNum) -> rs.getLong ("idkey"));
        // getObject picks a database-specific paging provider from the DataSource and can throw,
        // hence the constructor's throws Exception.
        setQueryProvider (queryProvider (jobParameters, dataSource).getObject ());
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(Map<String, Object> jobParameters, DataSource dataSource) {
        // Inserted verbatim after "and", so it must be a complete SQL condition; it may refer to
        // the alias cadastrogeral.
        String filtroCadastro = (String) jobParameters.get ("filtroCadastro");
        String filtroSemEnglobados = "";

        TipoDivida tipoDivida = TipoDivida.fromValue ((String) jobParameters.get ("tipoDivida"));
        // Only IPTU adds extra conditions. Every other debt type leaves the suffix as an empty
        // string.
        switch (tipoDivida) {
            case IPTU:
                // No IPTU, ignora cadastros englobados e os que englobam outros
                filtroSemEnglobados = " and coalesce(cadastrogeral.englobado, 'N') = 'N' " +
                        " and not exists (select cie.cadastrogeral_englobado_idkey " +
                        "                    from tribimobiliarioenglobado cie " +
                        "                   where cie.cadastrogeral_englobado_idkey = cadastrogeral.idkey) ";
                break;
            default:
                break;
        }

        SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean ();
        provider.setDataSource (dataSource);
        provider.setSelectClause ("select idkey");
        provider.setFromClause ("from tribcadastrogeral cadastrogeral");
        provider.setWhereClause (String.format ("where exclusaologica = 'N' and %s %s", filtroCadastro, filtroSemEnglobados));
        // Paging resumes after the last sort key read, so the sort column must be unique to avoid
        // skipping or repeating rows.
        provider.setSortKey ("idkey");
        return provider;
    }
}
