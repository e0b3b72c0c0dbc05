/*
 * Streams the rows to validate through a JDBC cursor. The cursor is configured once per step
 * execution from the job's entidade and date range. The SQL is loaded from a classpath file, and
 * its named placeholders are replaced with literal values before the query is set. Each row is
 * then mapped by property name onto the DTO.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtiva;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAValidacaoDTO;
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

@StepScope
@Component
public class AtualizacaoMonetariaDAValidacaoBatchReader extends JdbcCursorItemReader<AtualizacaoMonetariaDAValidacaoDTO> {

    public AtualizacaoMonetariaDAValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                   DataSource dataSource) {
        // The casts assume entidade was launched as a Long and both dates as Date parameters. Any
        // other type throws ClassCastException when the step bean is built.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        // The driver is asked for 10000 rows per round trip, the same as the step's chunk size.
        setFetchSize(10000);
        // This name prefixes the keys the reader stores in the step execution context for
        // restarts.
        setName("simamAtualizacaoMonetariaDAId");
        setDataSource(dataSource);
        // Turns off the default check that the row mapper leaves the ResultSet on the row it was
        // given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper(AtualizacaoMonetariaDAValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString(
                "sql/simam/validacaoarquivo/atualizacaoMonetariaDAValidacao.sql");
        // Every :dataInicial and :dataFinal becomes that date's yyyy-MM-dd text in single quotes,
        // and :entidade becomes the bare number. For example, entidade 42 is inserted as 42.
        String sqlComParametros = sqlBase
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        setSql(sqlComParametros);
    }
}
