/*
 * Streams the ids of negativacoes due for exclusion from the database through a JDBC cursor, using
 * a query loaded from a classpath resource and filtered by two situation values.
 */
package br.com.ralronex.tributos.batch.negativacao;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ExclusaoRegistroNegativacaoBatchReader extends JdbcCursorItemReader<Long> {

    private static final String SQL_FIND_NEGATIVACOES = "br/com/ralronex/tributos/repository/negativacao/find-negativacoes-para-exclusao.sql";
    private static final int PARAMETRO_SITUACAO_REGISTRADA = 1;
    private static final int PARAMETRO_SITUACAO_ERRO = 2;

    public ExclusaoRegistroNegativacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> params,
                                                  DataSource dataSource) {
        super();
        // Rows are fetched from the driver 500 at a time, and the name prefixes the keys under
        // which the reader saves its state in the execution context.
        setFetchSize(500);
        setName("exclusaoRegistroNegativacaoReader");
        setDataSource(dataSource);
        setRowMapper((rs, rowNum) -> rs.getLong("id"));
        String sql = FileUtils.readResourceAsString(SQL_FIND_NEGATIVACOES);
        setSql(sql);
        // The query needs two positional placeholders, the first bound to the enum name REGISTRADA
        // and the second to ERRO_EXCLUSAO, and each row must expose an id column.
        setPreparedStatementSetter((ps) -> {
            ps.setString(PARAMETRO_SITUACAO_REGISTRADA, SituacaoNegativacao.REGISTRADA.name());
            ps.setString(PARAMETRO_SITUACAO_ERRO, SituacaoNegativacao.ERRO_EXCLUSAO.name());
        });
    }

}
