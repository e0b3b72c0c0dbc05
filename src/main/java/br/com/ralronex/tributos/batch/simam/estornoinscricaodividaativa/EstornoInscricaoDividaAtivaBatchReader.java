/*
 * Builds the step-scoped JDBC cursor reader that yields EstornoDividaAtivaConsultaDTO rows from a
 * SQL resource file. The file is filled in with the job's entidade, the period dates and the year
 * of dataInicial.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoInscricaoDividaAtivaBatchReader
    extends TotalItemsJdbcCursorItemReader<EstornoDividaAtivaConsultaDTO> {

    public EstornoInscricaoDividaAtivaBatchReader(
        @Value("#{jobParameters}") Map<String, Object> jobParameters,
        DataSource dataSource) {

        var dataInicial =
            DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        var dataFinal =
            DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        var entidade = (Long) jobParameters.get("entidade");
        var exercicio = (Integer) dataInicial.getYear();

        // Cursor settings: a 10,000-row fetch hint for the driver, and no check that the row
        // mapper left the cursor where it found it.
        this.setFetchSize(10_000);
        this.setName("simamEstornoInscricaoDividaAtivaId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDividaAtivaConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/estornoInscricaoDividaAtivaBatch.sql");
        // Placeholders are replaced as plain text rather than bound, and every occurrence of each
        // name is replaced. Numbers go in as digits, and dates go in as their ISO toString wrapped
        // in single quotes.
        String sqlComParametros = sql.replace(":entidade", entidade.toString())
            .replace(":exercicio", exercicio.toString())
            .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
            .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        this.setSqlWithTotalTracking(sqlComParametros);
    }
}
