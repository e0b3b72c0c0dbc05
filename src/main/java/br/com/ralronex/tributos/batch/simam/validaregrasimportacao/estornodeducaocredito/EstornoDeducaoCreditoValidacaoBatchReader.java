/*
 * Builds a step-scoped JDBC cursor reader for EstornoDeducaoCreditoValidacaoDTO rows. It loads its
 * SQL from a classpath file and writes the entidade, dataInicial and dataFinal job parameters
 * directly into the text before the cursor opens. Result columns are mapped onto the DTO by
 * property name.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoValidacaoDTO;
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
public class EstornoDeducaoCreditoValidacaoBatchReader extends JdbcCursorItemReader<EstornoDeducaoCreditoValidacaoDTO> {

    public EstornoDeducaoCreditoValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                     DataSource dataSource) {
        // Throws ClassCastException if the value is not a Long. If entidade is absent, it throws
        // NullPointerException at toString below.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        // Prefix of the keys used to save the reader's row count in the step ExecutionContext.
        setName("simamEstornoDeducaoCreditoId");
        setDataSource(dataSource);
        // Disables the check that the row mapper did not move the cursor.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoDeducaoCreditoValidacao.sql");
        // Every occurrence of each placeholder is replaced. Dates become single-quoted ISO text in
        // the form 'yyyy-MM-dd', and entidade becomes its decimal digits.
        String sqlComParametros = sqlBase
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":entidade", entidade.toString());

        setSql(sqlComParametros);
    }

}
