/*
 * Streams the pending items of one cancellation through a JDBC cursor, using SQL loaded from a
 * classpath resource with the idCancelamento job parameter inlined as literal text.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoEmLoteItemProcessavelDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CancelamentoBoletoEmLoteBatchReader extends TotalItemsJdbcCursorItemReader<CancelamentoBoletoEmLoteItemProcessavelDTO> {

    public CancelamentoBoletoEmLoteBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        Long idCancelamento = (Long) jobParameters.get("idCancelamento");
        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/cancelamento-boleto-em-lote/get-itens-pendentes-cancelamento-boleto-lote.sql");
        // The placeholder is replaced as text, so idCancelamento must be present; a missing one
        // fails here with a NullPointerException.
        sql = sql.replace(":idCancelamento", idCancelamento.toString());

        setFetchSize(100);
        setName("cancelamentoBoletoEmLoteReader");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(CancelamentoBoletoEmLoteItemProcessavelDTO.class));
        setSqlWithTotalTracking(sql);
    }
}
