/*
 * Builds a step-scoped JDBC cursor reader that streams the rows of a SQL resource into
 * InscricaoCreditoDividaAtivaConsultaDTO objects. The query's placeholders are filled in from the
 * job parameters when the bean is created. Because the bean is step scoped, each step execution
 * gets a new reader built from that run's parameters. The finished query is handed to the base
 * class through setSqlWithTotalTracking.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class InscricaoDividaAtivaBatchReader extends TotalItemsJdbcCursorItemReader<InscricaoCreditoDividaAtivaConsultaDTO> {

    public InscricaoDividaAtivaBatchReader(
            @Value("#{jobParameters}") final Map<String, Object> jobParameters,
            final DataSource dataSource) {

        // The casts expect dataInicial and dataFinal as java.util.Date and entidade as Long; a
        // parameter of another type raises ClassCastException while the step bean is created.
        final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        final Long entidade = (Long) jobParameters.get("entidade");
        // The exercicio filter is the year of dataInicial only, so a range that starts in December
        // and ends in January of the next year is queried with the first year.
        final Integer exercicio = dataInicial.getYear();

        this.setFetchSize(10000);
        this.setName("simamInscricaoDividaAtivaId");
        this.setDataSource(dataSource);
        // With verification off, the reader does not check that the row mapper left the cursor on
        // the row it was given.
        this.setVerifyCursorPosition(Boolean.FALSE);

        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(InscricaoCreditoDividaAtivaConsultaDTO.class));

        // Placeholders are replaced as text, not bound. Dates become quoted ISO literals such as
        // 'yyyy-MM-dd', and numbers are inserted unquoted.
        final String sql = FileUtils.readResourceAsString("sql/simam/inscricaoDividaAtivaBatch.sql")
                .replace(":entidade", entidade.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
                .replace(":exercicio", exercicio.toString());

        this.setSqlWithTotalTracking(sql);
    }
}
