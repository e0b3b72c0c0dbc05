/*
 * Creates a JDBC cursor reader for one step execution. It fills a classpath SQL template with the
 * entidade and the dataInicial–dataFinal range taken from the job parameters. It maps each result
 * row to an EstornoInscricaoDividaAtivaValidacao through bean-property mapping.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoinscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoInscricaoDividaAtivaValidacao;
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
public class EstornoInscricaoDividaAtivaValidacaoBatchReader extends JdbcCursorItemReader<EstornoInscricaoDividaAtivaValidacao> {

    public EstornoInscricaoDividaAtivaValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                           DataSource dataSource) {
        // The casts expect entidade launched as a Long and the dates as Date parameters. Any other
        // type fails with ClassCastException when the step-scoped bean is built.
        Long entidade = (Long) jobParameters.get("entidade");
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // A fetch size of 10000 pulls rows in blocks that match the step's chunk size.
        this.setFetchSize(10000);
        // This name prefixes the reader's saved state in the execution context, which is used to
        // resume the cursor on restart.
        this.setName("inscricaoDividaAtivaValidacaoId");
        this.setDataSource(dataSource);
        // Skips the check that the row mapper has not moved the ResultSet.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoInscricaoDividaAtivaValidacao.class));

        // Every occurrence of each placeholder is replaced textually. The entidade goes in
        // unquoted. Each date becomes its ISO form inside single quotes, so dataFinal is inserted
        // as 'yyyy-MM-dd'.
        String sql = FileUtils.readResourceAsString("sql/simam/validacaoarquivo/estornoInscricaoDividaAtivaValidacao.sql")
                .replace(":entidade", entidade.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        this.setSql(sql);
    }

}
