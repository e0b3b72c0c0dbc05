/*
 * Streams the debits to correct through a JDBC cursor whose query comes from the same "params"
 * JSON the processor parses. Each row is mapped onto a DebitoParaAtualizarDTO, which the processor
 * uses for the debit id and the first installment to update.
 */
package br.com.ralronex.tributos.batch.atualizacaomonetaria;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitoParaAtualizarDTO;
import br.com.ralronex.tributos.repository.atualizacaomonetaria.AtualizacaoMonetariaParcelamentoRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class AtualizacaoMonetariaParcelamentoBatchReader extends JdbcCursorItemReader<DebitoParaAtualizarDTO> {

    /**
     * Construtor já com os parâmetros necessários para leitura dos debitos que serão reajustados
     * @param jobParameters
     * @param dataSource
     * @throws JsonProcessingException
     */
    public AtualizacaoMonetariaParcelamentoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
        DataSource dataSource, AtualizacaoMonetariaParcelamentoRepository atualizacaoMonetariaParcelamentoRepository,
        ObjectMapper objectMapper) throws JsonProcessingException {
        // Step scope lets the job parameters be injected as a map. "params" must hold JSON;
        // otherwise readValue throws JsonProcessingException and the reader is never built.
        AtualizacaoMonetariaParcelamentoParams params = objectMapper.readValue((String)jobParameters.get("params"),
            AtualizacaoMonetariaParcelamentoParams.class);
        String sql = atualizacaoMonetariaParcelamentoRepository.buildSql(params);
        // Rows are pulled from the driver 100 at a time while the cursor stays open.
        setFetchSize(100);
        // The name prefixes the keys this reader stores in the step's execution context.
        setName("atualizacaoMonetariaParcelamento");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(false);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitoParaAtualizarDTO.class));
        setSql(sql);
        log.debug("Finalizando montagem do reader");
        log.trace("Query utilizada: {}", sql);
    }
}
