/*
 * Step-scoped JDBC cursor reader for the balance implantation run. It loads a SQL resource,
 * substitutes entidade, exercicio and idControle from the job parameters, and streams the rows as
 * InscricaoCreditoDividaAtivaConsultaDTO. Here exercicio comes straight from a job parameter
 * instead of being taken from a date.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class InscricaoDividaAtivaImplantacaoSaldoBatchReader
        extends TotalItemsJdbcCursorItemReader<InscricaoCreditoDividaAtivaConsultaDTO> {

    public InscricaoDividaAtivaImplantacaoSaldoBatchReader(
            @Value("#{jobParameters}") final Map<String, Object> jobParameters,
            final DataSource dataSource) {

        // All three parameters must be Long. A missing one throws NullPointerException at the
        // toString calls below, before any row is read.
        final Long exercicio = (Long) jobParameters.get("exercicio");
        final Long entidade = (Long) jobParameters.get("entidade");
        final Long idControle = (Long) jobParameters.get("idControle");

        this.setFetchSize(10000);
        // The name prefixes this reader's keys in the execution context, so it is kept distinct
        // from the date-range reader's name.
        this.setName("simamInscricaoDividaAtivaLancamentoSaldoId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);

        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(InscricaoCreditoDividaAtivaConsultaDTO.class));

        // Each value is inserted as a plain unquoted number by text replacement.
        final String sql = FileUtils.readResourceAsString("sql/simam/inscricaoDividaAtivaImplantacaoSaldoBatch.sql")
                .replace(":entidade", entidade.toString())
                .replace(":exercicio", exercicio.toString())
                .replace(":idControle", idControle.toString());

        this.setSqlWithTotalTracking(sql);
    }
}
