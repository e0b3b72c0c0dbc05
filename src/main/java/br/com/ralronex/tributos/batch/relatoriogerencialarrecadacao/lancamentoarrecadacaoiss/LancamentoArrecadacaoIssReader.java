/*
 * Streams the rows of the query in sql/batch/relatoriogerencial/lancamentoarrecadacaoiss.sql for
 * one entidade and one calendar month through a JDBC cursor. Each row is mapped to an
 * ArrecadacaoAnualMesDividaDTO.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacaoiss;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class LancamentoArrecadacaoIssReader extends JdbcCursorItemReader<ArrecadacaoAnualMesDividaDTO> {

    public LancamentoArrecadacaoIssReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                          DataSource dataSource) {
        // The casts require these parameters to be stored as Long. A parameter of another type
        // throws ClassCastException while the step-scoped bean is being built.
        Long entidade = (Long) jobParameters.get("entidade");
        Long exercicio = (Long) jobParameters.get("exercicio");
        Long mes = (Long) jobParameters.get("mes");

        // LocalDate.of throws DateTimeException when mes is outside 1 to 12. For mes 2 in a leap
        // year, the range runs from day 1 to day 29.
        LocalDate dataInicial = LocalDate.of(exercicio.intValue(), mes.intValue(), 1);
        LocalDate dataFinal = dataInicial.with(TemporalAdjusters.lastDayOfMonth());

        // The values replace the named placeholders directly in the SQL text, and LocalDate prints
        // in ISO yyyy-MM-dd form.
        String sql = FileUtils.readResourceAsString("sql/batch/relatoriogerencial/lancamentoarrecadacaoiss.sql")
                .replace(":entidade", String.valueOf(entidade))
                .replace(":dataInicial", String.valueOf(dataInicial))
                .replace(":dataFinal", String.valueOf(dataFinal));

        setFetchSize(500);
        setName("lancamentoArrecadacaoIss");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ArrecadacaoAnualMesDividaDTO.class));
        setSql(sql);
    }
}
