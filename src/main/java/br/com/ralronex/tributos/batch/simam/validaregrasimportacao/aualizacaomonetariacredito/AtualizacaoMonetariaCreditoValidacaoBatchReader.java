/*
 * Streams the monetary-update credit rows to validate through a JDBC cursor. The query is read
 * from a classpath SQL file, and its placeholders are replaced with the entity and date range from
 * the job parameters. Being step-scoped, the reader is built per step run, so those parameters are
 * bound at that time.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.aualizacaomonetariacredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AttMonetariaCreditoValidacaoDTO;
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
public class AtualizacaoMonetariaCreditoValidacaoBatchReader extends JdbcCursorItemReader<AttMonetariaCreditoValidacaoDTO> {

    public AtualizacaoMonetariaCreditoValidacaoBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource
    ) {
        Long entidade = (Long) jobParameters.get("entidade");
        // The parameter arrives as a java.util.Date. Converting it to a LocalDate makes toString
        // produce the ISO yyyy-MM-dd text that goes into the query.
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        this.setFetchSize(10_000);
        // Prefixes the keys under which the reader keeps its read position in the step execution
        // context.
        this.setName("simamAttMonetariaCreditoValidacaoId");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the current row.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper(AttMonetariaCreditoValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/attMonetariaCreditoValidacao.sql");

        // Plain text replacement: each date is wrapped in single quotes and the entity goes in
        // bare, so entidade 42 appears as 42 in the SQL.
        String sqlComParametros = sqlBase.replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        this.setSql(sqlComParametros);
    }
}
