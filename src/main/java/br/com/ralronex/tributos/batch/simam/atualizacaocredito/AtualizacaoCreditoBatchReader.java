/*
 * Step-scoped JDBC cursor reader that runs the SIM-AM credit-update query and maps each row to
 * AtualizacaoCreditoConsultaDTO by bean property name. The query text is loaded from the
 * classpath, and the job's dates and numbers are placed into it by plain text replacement, not
 * bound as parameters.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class AtualizacaoCreditoBatchReader extends TotalItemsJdbcCursorItemReader<AtualizacaoCreditoConsultaDTO> {

    public AtualizacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        String entidade = numero(jobParameters.get("entidade"));
        String exercicio = numero(jobParameters.get("exercicio"));
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Rows are pulled from the driver 10000 at a time while the cursor stays open.
        this.setFetchSize(10000);
        this.setName("simamAtualizacaoCreditoId");
        this.setDataSource(dataSource);
        // Turns off Spring Batch's check that the row mapper left the cursor on the same row.
        this.setVerifyCursorPosition(false);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoConsultaDTO.class));
        String sql = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoBatch.sql");
        // Dates go in as quoted ISO literals from LocalDate.toString.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);
        this.setSqlWithTotalTracking(sql);
    }

    /**
     * Normalizes a job parameter to plain decimal digits, so " 0042 " becomes "42"; null becomes
     * the text null so the placeholder reads as SQL NULL, and non-numeric text throws
     * NumberFormatException, which stops the reader from being created.
     */
    private static String numero(Object valor) {
        if (valor == null) {
            return "null";
        }
        return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
    }

}
