/*
 * Reads the items of a remittance through a JDBC cursor over SQL built from a JSON filter passed
 * as the "filtro" job parameter. The base query comes from the remittance repository
 * implementation. Each filter value that is present replaces its named placeholder in the SQL text
 * as a quoted literal. Rows are mapped onto DebitoAutomaticoRemessaItemDTO by property name.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.remessa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.debitoautomatico.DebitoAutomaticoRemessaItemDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;
import br.com.ralronex.tributos.repository.impl.DebitoAutomaticoRemessaRepositoryImpl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class RemessaArquivoDebitoAutomaticoReader extends JdbcCursorItemReader<DebitoAutomaticoRemessaItemDTO> {

    /**
     * Because the bean is step-scoped, the jobParameters expression is resolved when the step
     * starts, so each run gets its own filter. The constructor throws if "filtro" is not valid
     * JSON for the filter DTO.
     */
    public RemessaArquivoDebitoAutomaticoReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                                final DataSource dataSource,
                                                final ObjectMapper objectMapper) throws Exception {

        RemessaDebitoAutomaticoFilterDTO filtro = objectMapper.readValue(
                (String) jobParameters.get("filtro"),
                RemessaDebitoAutomaticoFilterDTO.class
        );

        // The driver fetches up to 1000 rows per round trip. The reader name is used as the key
        // prefix for the state this reader stores in the step execution context.
        this.setFetchSize(1000);
        this.setName("remessaArquivoDebitoAutomatico");
        this.setDataSource(dataSource);
        // This turns off Spring Batch's check that the row mapper did not move the cursor.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitoAutomaticoRemessaItemDTO.class));
        this.setSql(getFullSql(filtro));
    }

    private String getFullSql(final RemessaDebitoAutomaticoFilterDTO filtro) {
        String sql = DebitoAutomaticoRemessaRepositoryImpl.getSqlGerarRemessa(filtro);

        // Each non-null filter field is written into the SQL as a single-quoted literal from its
        // toString. For example, a convenio of 12 turns every ":convenio" in the text into '12',
        // because String.replace replaces all occurrences. Fields that are null leave their
        // placeholder untouched.
        if (Objects.nonNull(filtro.getConvenio())) {
            sql = sql.replace(":convenio", "'" + filtro.getConvenio().toString() + "'");
        }

        if (Objects.nonNull(filtro.getFormaPagamento())) {
            sql = sql.replace(":formaPagamento", "'" + filtro.getFormaPagamento().toString() + "'");
        }

        if (Objects.nonNull(filtro.getDataAutorizacaoInicial())) {
            sql = sql.replace(":dataAutorizacaoInicial", "'" + filtro.getDataAutorizacaoInicial().toString() + "'");
        }

        if (Objects.nonNull(filtro.getDataAutorizacaoFinal())) {
            sql = sql.replace(":dataAutorizacaoFinal", "'" + filtro.getDataAutorizacaoFinal().toString() + "'");
        }

        if (Objects.nonNull(filtro.getDataVencimentoInicial())) {
            sql = sql.replace(":dataVencimentoInicial", "'" + filtro.getDataVencimentoInicial().toString() + "'");
        }

        if (Objects.nonNull(filtro.getDataVencimentoFinal())) {
            sql = sql.replace(":dataVencimentoFinal", "'" + filtro.getDataVencimentoFinal().toString() + "'");
        }

        return sql;
    }
}
