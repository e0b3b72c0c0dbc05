/*
 * Pages through the database for the sequence numbers of one comunicado's notifications that still
 * need address validation. These are rows whose status is not printed or cancelled, or is empty.
 * Each row is mapped to its Long sequencia for the processor, and the three filter values come
 * from job parameters.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ValidacaoEnderecoBatchReader extends JdbcPagingItemReader<Long> {

    public ValidacaoEnderecoBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource
    ) throws Exception {
        // This fetch size matches the step's chunk size of 1000.
        this.setFetchSize(1000);
        // The reader name is used as the prefix for the paging state it saves in the step
        // execution context.
        this.setName("notificacoesAValidarEndereco");
        this.setDataSource(dataSource);
        // Only the sequencia column is mapped, and each item is a bare Long.
        this.setRowMapper((resultSet, i) -> resultSet.getLong("sequencia"));
        this.setQueryProvider(queryProvider(dataSource).getObject());

        final Map<String, Object> parameterValues = new HashMap<>();
        // The keys here must match the named placeholders in the WHERE clause exactly, including
        // case.
        parameterValues.put("Entidade", jobParameters.get("entidade"));
        parameterValues.put("Exercicio", jobParameters.get("exercicio"));
        parameterValues.put("IDComunicado", jobParameters.get("idComunicado"));
        this.setParameterValues(parameterValues);
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(
            final DataSource dataSource
    ) {
        final SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();

        // NOT IN is false for NULL status, so the explicit IS NULL branch is needed to include
        // notifications that have never been given a status.
        String sql = "WHERE a.Entidade = :Entidade AND a.Exercicio = :Exercicio AND a.IDComunicado = :IDComunicado " +
                "AND (a.situacao NOT IN (:Impresso,:Cancelado) OR (a.situacao IS NULL)) ";

        // The two status codes are written into the SQL text before it is handed to the provider,
        // so only the three job-parameter placeholders are left to bind.
        sql = sql.replace(":Impresso", String.valueOf(SituacaoComunicadoCadastro.IMPRESSO.getCodigo()));
        sql = sql.replace(":Cancelado", String.valueOf(SituacaoComunicadoCadastro.CANCELADO.getCodigo()));

        provider.setDataSource(dataSource);
        provider.setSelectClause("SELECT sequencia ");
        provider.setFromClause("FROM TribComunicadoCadastro a ");
        provider.setWhereClause(sql);
        // Paging orders by sequencia and starts each page after the last key read, so the reader
        // returns items in ascending sequencia order.
        provider.setSortKey("sequencia");

        return provider;
    }
}
