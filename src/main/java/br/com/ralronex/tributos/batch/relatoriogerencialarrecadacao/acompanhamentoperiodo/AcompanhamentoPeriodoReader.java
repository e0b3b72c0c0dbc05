/*
 * Streams AnaliseArrecadacaoDTO rows through a JDBC cursor for one step execution. The constructor
 * takes exercicio, mes and dia from the job parameters and the main entity from ContextService. It
 * builds a date range from the first of the month to either the month's last day or the given day.
 * Those values are substituted into a SQL resource as text before the cursor is configured.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.acompanhamentoperiodo;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoDTO;
import br.com.ralronex.tributos.service.ContextService;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class AcompanhamentoPeriodoReader extends JdbcCursorItemReader<AnaliseArrecadacaoDTO> {

    public AcompanhamentoPeriodoReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource,
            ContextService contextService
    ) {
        int entidade = contextService.getEntidadePrincipal().intValue();

        Long exercicio = (Long) jobParameters.get("exercicio");
        Long mes = (Long) jobParameters.get("mes");
        Long dia = (Long) jobParameters.get("dia");

        // In a non-leap exercicio with mes 2, dia 0 gives days 1 through 28, and dia 10 gives days
        // 1 through 10. A day the month lacks makes LocalDate.of throw, so the reader is never
        // built.
        LocalDate dataInicial = LocalDate.of(exercicio.intValue(), mes.intValue(), 1);
        LocalDate dataFinal;
        // Day 0 selects up to the end of the month
        if (dia.longValue() == 0L) {
            dataFinal = dataInicial.with(TemporalAdjusters.lastDayOfMonth());
        } else {
            dataFinal = LocalDate.of(exercicio.intValue(), mes.intValue(), dia.intValue());
        }
        // Placeholders are replaced as plain text, not bound as parameters. The dates are inserted
        // in ISO yyyy-MM-dd form.
        String sql = FileUtils.readResourceAsString("sql/batch/relatoriogerencial/acompanhamentoperiodo.sql")
                .replace(":entidade", String.valueOf(entidade))
                .replace(":dataInicial", String.valueOf(dataInicial))
                .replace(":dataFinal", String.valueOf(dataFinal));

        // Matches the step's chunk size of 500.
        this.setFetchSize(500);
        // Prefixes the keys the reader saves in the execution context.
        this.setName("acompanhamentoPeriodo");
        this.setDataSource(dataSource);
        // Skips the check that row mapping left the cursor on the expected row.
        this.setVerifyCursorPosition(false);
        // Maps result columns onto AnaliseArrecadacaoDTO properties by name.
        this.setRowMapper(new RalronexBeanPropertyRowMapper(AnaliseArrecadacaoDTO.class));
        this.setSql(sql);
    }

}
