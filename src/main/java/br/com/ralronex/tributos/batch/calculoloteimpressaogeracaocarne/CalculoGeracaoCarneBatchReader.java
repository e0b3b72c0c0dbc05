/*
 * Pages through the ids of print-lot items whose calculation register belongs to the calculation
 * named by the idCalculo job parameter and has no idorigemenglobado, optionally keeping only
 * registers whose carnê situation is not GERADO. Because the reader is step scoped, each partition
 * builds its own reader from the job parameters and from the minId and maxId in its step execution
 * context. The partitioner uses the public SQL_BASE and substitutes its placeholders the same way
 * to find the id bounds, so both classes must keep the same placeholder text.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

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
public class CalculoGeracaoCarneBatchReader extends JdbcPagingItemReader<Long> {

    private static final String FROM = "FROM calculoloteimpressaoitem clii";

    /**
     * The two colon-prefixed tokens are replaced as literal text by string replacement, not bound
     * as query parameters, before the clause reaches the query provider.
     */
    private static final String WHERE = "WHERE exists (    select *       from calculocadastro cc       where clii.idcalculocadastro = cc.id :condicaoProcessamentoApenasCarnesComErro       and cc.idorigemenglobado is null       and cc.calculo = :idCalculo )";

    public static final String SQL_BASE = String.format("%s %s", FROM, WHERE);

    public CalculoGeracaoCarneBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                          DataSource dataSource,
                                          @Value("#{stepExecutionContext[minId]}") Long minId,
                                          @Value("#{stepExecutionContext[maxId]}") Long maxId) throws Exception {
        setFetchSize(10);
        // The name prefixes the keys this reader saves in the step execution context for restarts.
        setName("calculoLoteImpressaoItemId");
        setDataSource(dataSource);
        setRowMapper((rs, rowNum) -> rs.getLong("id"));
        // getObject builds a paging query for the database type detected from the data source,
        // which is why the constructor declares Exception.
        setQueryProvider(queryProvider(jobParameters, dataSource, minId, maxId).getObject());
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(Map<String, Object> jobParameters, DataSource dataSource,
                                                            Long minId, Long maxId) {
        SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();
        Long idCalculo = (Long) jobParameters.get("idCalculo");
        // A missing flag, or any value other than true, parses to false and leaves the extra
        // condition empty.
        Boolean processarApenasCarneComErro = Boolean.parseBoolean((String) jobParameters.get("processarApenasCarneComErro"));

        String condicaoProcessamentoApenasCarnesComErro;
        if (Boolean.TRUE.equals(processarApenasCarneComErro)) {
            condicaoProcessamentoApenasCarnesComErro = " and cc.situacaocarne != 'GERADO' ";
        } else {
            condicaoProcessamentoApenasCarnesComErro = "";
        }

        String sqlWhere = WHERE.replace(":condicaoProcessamentoApenasCarnesComErro", condicaoProcessamentoApenasCarnesComErro)
                .replace(":idCalculo", idCalculo.toString());

        // The bounds apply only when both come from a partition; otherwise every matching row is
        // read. They are inclusive, matching the partitioner's ranges.
        if (Objects.nonNull(minId) && Objects.nonNull(maxId)) {
            sqlWhere += " and id >= " + minId + " and id <= " + maxId;
        }

        provider.setDataSource(dataSource);
        provider.setSelectClause("SELECT id");
        provider.setFromClause(FROM);
        provider.setWhereClause(sqlWhere);
        // Paging needs a unique sort key so each page can resume after the last id read.
        provider.setSortKey("id");
        return provider;
    }
}
