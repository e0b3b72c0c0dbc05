/*
 * Streams the pending items of one generation from the database through a JDBC cursor, using SQL
 * loaded from a classpath resource and tied to the idGeracao job parameter.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteItemProcessavelDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoParcelamentoEmLoteBatchReader extends TotalItemsJdbcCursorItemReader<EstornoParcelamentoEmLoteItemProcessavelDTO> {

    public EstornoParcelamentoEmLoteBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource) {
        Long idGeracao = (Long) jobParameters.get("idGeracao");

        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/estorno-parcelamento-em-lote/get-itens-pendentes-estorno-parcelamento-lote.sql");
        // The :idGeracao placeholder is replaced with the id's text before the SQL is handed to
        // the cursor.
        sql = sql.replace(":idGeracao", idGeracao.toString());

        setFetchSize(100);
        // The name prefixes the keys under which the reader saves its position in the step
        // execution context.
        setName("estornoParcelamentoEmLoteReader");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the expected row.
        setVerifyCursorPosition(Boolean.FALSE);
        // Maps result columns onto the DTO's properties by name.
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoEmLoteItemProcessavelDTO.class));
        setSqlWithTotalTracking(sql);
    }
}
