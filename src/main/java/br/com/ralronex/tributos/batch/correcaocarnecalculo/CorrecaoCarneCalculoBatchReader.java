/*
 * Streams over a JDBC cursor the calculation record ids that need correction. The SQL is loaded
 * from a classpath resource, and the job's idCalculo is written into its text. Each row yields the
 * long value in the idCalculoCadastro column.
 */
package br.com.ralronex.tributos.batch.correcaocarnecalculo;

import br.com.ralronex.core.utils.FileUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CorrecaoCarneCalculoBatchReader extends JdbcCursorItemReader<Long> {

    public CorrecaoCarneCalculoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                           DataSource dataSource) {

        // The job validator requires this key, but the cast also needs it to be a long parameter.
        final Long idCalculo = (Long) jobParameters.get("idCalculo");

        this.setFetchSize(50);
        // The name prefixes the keys this reader stores in the step execution context.
        this.setName("correcaoCarneCalculo");
        this.setDataSource(dataSource);
        // With verification off, the reader does not check whether the row mapper moved the
        // cursor.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RowMapper<Long>() {
            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getLong("idCalculoCadastro");
            }
        });

        String sql = FileUtils.readResourceAsString("sql/batch/correcaoCalculoCarne.sql");
        // A plain text replacement: every ":idCalculo" in the file becomes the number. It is not a
        // bound JDBC parameter.
        sql = sql.replace(":idCalculo", idCalculo.toString());

        this.setSql(sql);
    }
}
