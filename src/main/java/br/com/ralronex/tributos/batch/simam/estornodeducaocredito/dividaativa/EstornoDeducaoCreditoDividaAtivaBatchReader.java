/*
 * Builds the step's cursor reader by loading a SQL file and substituting the job parameters into
 * its text, then streams the rows into EstornoDeducaoCreditoDividaAtivaConsultaDTO through a
 * bean-property row mapper.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class EstornoDeducaoCreditoDividaAtivaBatchReader extends TotalItemsJdbcCursorItemReader<EstornoDeducaoCreditoDividaAtivaConsultaDTO> {

    public EstornoDeducaoCreditoDividaAtivaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                       DataSource dataSource) {

        // entidade and exercicio pass through toNumericLiteral before replacement, so only a value
        // parsable as a long reaches the SQL text.
        String entidade = toNumericLiteral(jobParameters.get("entidade"));
        String exercicio = toNumericLiteral(jobParameters.get("exercicio"));
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // The fetch size equals the step's chunk size.
        this.setFetchSize(10000);
        this.setName("simamEstornoDeducaoCreditoDividaAtivaId");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the same row.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper(EstornoDeducaoCreditoDividaAtivaConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaBatch.sql");
        // Dates become quoted ISO yyyy-MM-dd literals via LocalDate.toString.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);

        this.setSqlWithTotalTracking(sql);
    }

    /**
     * Trims and parses through Long, so " 42 " becomes 42. A non-numeric value throws
     * NumberFormatException while the bean is created, and a missing key yields the text null.
     */
    private static String toNumericLiteral(Object value) {
        if (value == null) {
            return String.valueOf((Object) null);
        }
        return Long.valueOf(String.valueOf(value).trim()).toString();
    }
}
