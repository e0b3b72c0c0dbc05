/*
 * Reads ArrecadacaoCreditoValidacao rows for one entity and date range through a JDBC cursor. It
 * loads its SQL from a classpath file and fills the placeholders with literal text from the job
 * parameters. Step scope lets the constructor receive those parameters.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.arrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.ArrecadacaoCreditoValidacao;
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
public class ArrecadacaoCreditoValidacaoBatchReader extends JdbcCursorItemReader<ArrecadacaoCreditoValidacao> {

    public ArrecadacaoCreditoValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // A parameter of any other type throws ClassCastException while the step-scoped bean is
        // built. A missing entidade reaches toString below and throws NullPointerException there.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        // The name becomes the prefix for the restart-state keys this reader writes to the
        // execution context.
        setName("arrecadacaoCreditoValidacaoId");
        setDataSource(dataSource);
        // This skips the check that the row mapper did not move the cursor.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoValidacao.class));

        // Every occurrence of a placeholder is replaced. For example, entidade 7 becomes 7, and
        // each date becomes its ISO form wrapped in single quotes.
        String sql = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/arrecadacaoCreditoValidacao.sql")
                .replace(":entidade", entidade.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        setSql(sql);
    }
}
