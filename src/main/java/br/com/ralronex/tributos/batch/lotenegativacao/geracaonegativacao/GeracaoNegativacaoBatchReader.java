/*
 * Step-scoped JDBC cursor over the debits of one lote. The SQL is loaded from a classpath
 * resource, its :idLote placeholder is replaced with the job's idLote, and each row is mapped onto
 * a DebitoLoteNegativacaoDTO.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoLoteNegativacaoDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoNegativacaoBatchReader extends JdbcCursorItemReader<DebitoLoteNegativacaoDTO> {

    private static final String SQL_FIND_DEBITOS = "br/com/ralronex/tributos/repository/lotenegativacao/find-debitos-lote-negativacao.sql";

    public GeracaoNegativacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                         DataSource dataSource) {
        setFetchSize(500);
        setName("geracaoNegativacaoPaging");
        setDataSource(dataSource);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitoLoteNegativacaoDTO.class));
        // The cast expects idLote to be passed as a Long job parameter; the job validator
        // guarantees the key is present.
        Long idLote = (Long) jobParameters.get("idLote");
        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS);
        // A plain text replace swaps every occurrence, so the file may use the placeholder several
        // times; with idLote 42 each ':idLote' becomes '42'.
        sql = sql.replace(":idLote", idLote.toString());
        setSql(sql);
    }

}
