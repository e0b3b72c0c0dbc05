/*
 * Reads the credit-deduction rows to validate with a JDBC cursor over a query loaded from a
 * classpath SQL file. The entity and date placeholders are filled from the job parameters, which
 * are bound when the step-scoped reader is created.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoValidacaoDTO;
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
public class DeducaoCreditoValidacaoBatchReader extends JdbcCursorItemReader<DeducaoCreditoValidacaoDTO> {

    public DeducaoCreditoValidacaoBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource
    ) {
        // A Long is expected; any other value type for entidade fails here with a
        // ClassCastException.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Lets the driver fetch rows in batches of 10000, the same size as a chunk.
        this.setFetchSize(10_000);
        // Used as the prefix for the reader's saved state in the execution context.
        this.setName("simamDeducaoCreditoId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper(DeducaoCreditoValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/deducaoCreditoValidacao.sql");

        // Placeholders are replaced as text. Dates go in quoted ISO form, and the entity goes in
        // unquoted, for example 42.
        String sqlComParametros = sqlBase.replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        this.setSql(sqlComParametros);
    }
}
