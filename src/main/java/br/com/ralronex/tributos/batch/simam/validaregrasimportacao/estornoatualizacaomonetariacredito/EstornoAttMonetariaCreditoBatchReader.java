/*
 * Builds a step-scoped JDBC cursor reader for EstornoAtualizacaoMonetariaCredValidacaoDTO rows.
 * Its SQL is loaded from a classpath file, and the entidade, dataInicial and dataFinal job
 * parameters are written into the query text before the cursor opens. Each result column is mapped
 * by property name onto the DTO.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoatualizacaomonetariacredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoAtualizacaoMonetariaCredValidacaoDTO;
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
public class EstornoAttMonetariaCreditoBatchReader extends JdbcCursorItemReader<EstornoAtualizacaoMonetariaCredValidacaoDTO> {

    public EstornoAttMonetariaCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                 DataSource dataSource) {
        // A value that is not a Long fails here with ClassCastException. A missing entidade fails
        // later, at toString, with NullPointerException.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        // Prefix for the keys under which the reader saves its row count in the step
        // ExecutionContext.
        setName("simamLancamentoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCredValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoAtualizacaoMonetariaCreditoValidacao.sql");
        // Each replace swaps every occurrence of its placeholder. The dates become quoted ISO text
        // in the form 'yyyy-MM-dd', and entidade becomes its plain digits.
        String sqlComParametros = sqlBase
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        setSql(sqlComParametros);
    }

}
