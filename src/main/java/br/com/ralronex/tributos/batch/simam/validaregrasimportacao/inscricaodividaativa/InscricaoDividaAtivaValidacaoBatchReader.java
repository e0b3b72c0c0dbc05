/*
 * Creates, once per step execution, a cursor reader over the enrolment validation query; the query
 * text has the entity and date range substituted in from the job parameters.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.inscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.InscricaoDividaAtivaValidacao;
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
public class InscricaoDividaAtivaValidacaoBatchReader extends JdbcCursorItemReader<InscricaoDividaAtivaValidacao> {

    public InscricaoDividaAtivaValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // entidade must arrive as a Long and the dates as java.util.Date values; the validator
        // guarantees they are present but not their type.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(10000);
        setName("inscricaoDividaAtivaValidacaoId");
        setDataSource(dataSource);
        // Turns off the cursor-position check, so a row mapper that advances the result set is not
        // detected.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(InscricaoDividaAtivaValidacao.class));

        // Placeholders are replaced as text, entity first and then the dates in ISO form wrapped
        // in single quotes; for entidade 7 the query gets the literal 7 wherever :entidade
        // appears.
        String sql = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/inscricaoDividaAtivaValidacao.sql")
            .replace(":entidade", entidade.toString())
            .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
            .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));
        setSql(sql);
    }
}
