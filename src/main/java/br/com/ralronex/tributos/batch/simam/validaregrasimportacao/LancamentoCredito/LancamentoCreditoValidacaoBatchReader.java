/*
 * Streams the rows of a classpath SQL file into LancamentoCreditoValidacaoDTO objects through a
 * JDBC cursor. It is step scoped, so it can read the job parameters when it is created. Those
 * values are written into the SQL text itself, not bound as parameters.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.LancamentoCredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.LancamentoCreditoValidacaoDTO;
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
public class LancamentoCreditoValidacaoBatchReader extends JdbcCursorItemReader<LancamentoCreditoValidacaoDTO> {

    public LancamentoCreditoValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {

        // The casts expect entidade as a Long and both dates as Date values; any other type fails
        // here with ClassCastException when the bean is created.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        // The name prefixes the keys under which the reader saves its position in the step's
        // execution context.
        setName("simamLancamentoCreditoId");
        setDataSource(dataSource);
        // This turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(LancamentoCreditoValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/lancamentoCreditoValidacao.sql");
        // String.replace swaps every occurrence of a placeholder. Each date becomes a quoted ISO
        // literal such as 'yyyy-MM-dd', and an entidade of 42 becomes the bare number 42.
        String sqlComParametros = sqlBase.replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());
        setSql(sqlComParametros);

    }
}
