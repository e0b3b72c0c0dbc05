/*
 * Step-scoped JDBC cursor reader that streams the ids of one lot's readjustment items still in
 * CREATED or ERROR status, ordered by installment plan. Step scope is what lets it take the lot id
 * from the running job's parameters.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class LoteReajusteParcelamentoReader extends JdbcCursorItemReader<Long> {

   public LoteReajusteParcelamentoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
       Long idLoteReajusteParcela = (Long) jobParameters.get("idLoteReajusteParcela");

       setFetchSize(100);
        setName("LoteReajusteParcelamentoReader");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(false);
        setRowMapper((rs, rowNum) -> rs.getLong("idloteparcreajusteitem"));

        final String sql = "SELECT i.idloteparcreajusteitem " +
                " FROM tribloteparcreajusteitem i " +
                " WHERE i.idloteparcreajuste = " + idLoteReajusteParcela +
                " AND i.situacao IN ('CREATED', 'ERROR') " +
                " ORDER BY i.idparcelamento";

        setSql(sql);
    }
}
