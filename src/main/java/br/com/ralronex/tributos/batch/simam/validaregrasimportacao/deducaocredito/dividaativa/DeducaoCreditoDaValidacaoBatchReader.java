/*
 * Step-scoped JDBC cursor reader for deduction-credit records. When it is built, it takes
 * entidade, dataInicial and dataFinal from the job parameters and loads a SQL file from the
 * classpath. It writes those values as literal text into the file's placeholders and maps each row
 * to DeducaoCreditoDaValidacaoDTO.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoDaValidacaoDTO;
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
public class DeducaoCreditoDaValidacaoBatchReader extends JdbcCursorItemReader<DeducaoCreditoDaValidacaoDTO> {

    public DeducaoCreditoDaValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                DataSource dataSource) {

        // These casts assume entidade was passed as a long parameter and the two dates as date
        // parameters; any other type throws ClassCastException while the reader is built.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        // This name prefixes the keys the reader stores in the step ExecutionContext.
        setName("simamValidacaoDeducaoCreditoDA");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>((DeducaoCreditoDaValidacaoDTO.class)));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/deducaoCreditoDA.sql");
        // Each replace swaps every occurrence of its placeholder. For example, entidade 42 turns
        // :entidade into 42, and each date becomes its ISO yyyy-MM-dd text wrapped in single
        // quotes.
        String sqlComParametros = sqlBase
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        setSql(sqlComParametros);
    }
}
