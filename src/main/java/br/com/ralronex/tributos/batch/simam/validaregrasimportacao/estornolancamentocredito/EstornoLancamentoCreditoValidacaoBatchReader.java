/*
 * Builds a cursor reader whose query is a bundled SQL resource with the entity and date job
 * parameters written into its text; it is created once per step execution so those parameters can
 * be bound late.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornolancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoLancamentoCreditoValidacaoDTO;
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
public class EstornoLancamentoCreditoValidacaoBatchReader extends JdbcCursorItemReader<EstornoLancamentoCreditoValidacaoDTO> {

    public EstornoLancamentoCreditoValidacaoBatchReader(
        @Value("#{jobParameters}") Map<String, Object> jobParameters,
        DataSource dataSource) {

        // The casts assume entidade was passed as a long parameter and both dates as date
        // parameters; any other type fails here with ClassCastException.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // Asks the driver for rows in batches of 10000, the same as the step's chunk size.
        setFetchSize(10000);
        // The name prefixes the keys under which the reader saves its position in the execution
        // context.
        setName("simamEstornoLancamentoCreditoId");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoValidacaoDTO.class));

        String sqlBase = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoLancamentoCreditoValidacao.sql");

        // Every occurrence of each placeholder is replaced by text: dates become quoted ISO
        // strings of the form 'yyyy-MM-dd', and the entity becomes a bare number, so entidade 42
        // turns :entidade into 42.
        String sqlComParametros = sqlBase
            .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
            .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
            .replace(":entidade", entidade.toString());

        setSql(sqlComParametros);
    }
}
