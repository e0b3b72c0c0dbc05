/*
 * Builds a step-scoped JDBC cursor reader. It loads a SQL template from the classpath and fills in
 * the job's entidade and date range. Each row of the result becomes an
 * EstornoDeducaoCreditoDaValidacaoDTO through bean-property mapping.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoDaValidacaoDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoDeducaoCreditoDaValidacaoBatchReader extends JdbcCursorItemReader<EstornoDeducaoCreditoDaValidacaoDTO> {

    /**
     * With StepScope, the job parameters are available when the constructor runs, so the SQL is
     * fixed once per step execution.
     */
    public EstornoDeducaoCreditoDaValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                       DataSource dataSource) {
        // Each parameter must have been launched as a Long or Date parameter. Otherwise these
        // casts throw ClassCastException while the bean is created.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        this.setFetchSize(10000);
        // The name prefixes this reader's keys in the execution context, where cursor position is
        // saved for restarts.
        this.setName("simamValidacaoEstornoDeducaoCreditoDA");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the ResultSet cursor where it found it.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDaValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoDeducaoCreditoDA.sql");
        // The placeholders are replaced as plain text, and every occurrence is replaced. Dates
        // become ISO text in quotes, such as 'yyyy-MM-dd'. The entidade is inserted bare, so 42
        // stays 42.
        String sqlComParametros = sqlBase.replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        this.setSql(sqlComParametros);
    }
}
