/*
 * Reads the rows to process through a JDBC cursor over the query in
 * sql/simam/GeracaoImplantacaoSaldo.sql. Each row is mapped onto ImplantacaoSaldoConsultaDTO by
 * property name. The query text is built once per step from the job parameters entidade, exercicio
 * and dataFinal.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;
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
public class ImplantacaoSaldoBatchReader extends JdbcCursorItemReader<ImplantacaoSaldoConsultaDTO> {

    public ImplantacaoSaldoBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                       final DataSource dataSource) {

        // String.valueOf turns a missing parameter into the text null. The job's validator
        // requires these keys at launch.
        final String entidade = String.valueOf(jobParameters.get("entidade"));
        final String exercicio = String.valueOf(jobParameters.get("exercicio"));
        final LocalDate dataReferencia = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        setFetchSize(10_000);
        setName("implantacaoSaldoId");
        setDataSource(dataSource);
        // Skips the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ImplantacaoSaldoConsultaDTO.class));
        // Placeholders are replaced as plain text. entidade and exercicio go in as given, and the
        // date goes in as its ISO yyyy-MM-dd text wrapped in single quotes.
        final String sql = FileUtils.readResourceAsString("sql/simam/GeracaoImplantacaoSaldo.sql")
            .replace(":entidade", entidade)
            .replace(":dataReferencia", StringUtils.wrap(dataReferencia.toString(), "'"))
            .replace(":exercicio", exercicio);
        setSql(sql);
    }
}
