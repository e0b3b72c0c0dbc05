/*
 * Streams the rows selected by the SQL resource through a JDBC cursor, fetching 1000 rows at a
 * time and mapping columns onto CodigoBarrasQrCodePixItauDTO by bean properties. Step scope builds
 * a new reader for each step run. The name prefixes the keys the reader saves in the execution
 * context for restart.
 */
package br.com.ralronex.tributos.batch.integracaoboleto;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class IntegracaoBoletoPixItauBatchReader extends JdbcCursorItemReader<CodigoBarrasQrCodePixItauDTO> {

    public IntegracaoBoletoPixItauBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                              final DataSource dataSource) throws Exception {

        setFetchSize(1000);
        setName("bloquetos");
        setDataSource(dataSource);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(CodigoBarrasQrCodePixItauDTO.class));
        String sql = FileUtils.readResourceAsString("sql/findBoletoCodigoBarrasPixItau.sql");
        setSql(sql);
    }

}
