/*
 * Reads the Protesto entities whose ids are listed in a JSON job parameter, in pages of 100 and
 * ordered by id. The constructor parses the job parameter into a GerarProtestoRemessaDTO and fills
 * in the query settings that the paging reader needs before it is opened.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.GerarProtestoRemessaDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GerarProtestoRemessaBatchReader extends JpaPagingItemReader<Protesto> {
	
	private static final String GERAR_PROTESTO_REMESSA_DTO = "gerarProtestoRemessaDTO";

    /**
     * Step scope lets the jobParameters map be injected when the step starts, so every execution
     * gets its own reader with its own id list.
     */
    public GerarProtestoRemessaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                           EntityManagerFactory entityManagerFactory,
                                           ObjectMapper objectMapper) {
        GerarProtestoRemessaDTO gerarProtestoRemessaDTO = getGerarProtestoRemessaDTO(jobParameters, objectMapper);
        setPageSize(100);
        // The name is the prefix the reader uses for the state keys it saves in the execution
        // context for restarts.
        setName("gerarProtestoRemessaId");
        setEntityManagerFactory(entityManagerFactory);
        // Ordering by id keeps the page boundaries stable, so consecutive page queries neither
        // skip nor repeat rows.
        setQueryString("select p from Protesto p where p.id in (:idsProtesto) order by p.id");
        setParameterValues(Collections.singletonMap("idsProtesto", gerarProtestoRemessaDTO.getIdsProtesto()));
    }

    /**
     * Expects the parameter to be a JSON string. A parse failure is rethrown as
     * EloValidationException with the Jackson message appended.
     */
    private GerarProtestoRemessaDTO getGerarProtestoRemessaDTO(Map<String, Object> jobParameters, ObjectMapper objectMapper) {
        try {
            return objectMapper.readValue((String) jobParameters.get(GERAR_PROTESTO_REMESSA_DTO),
                    GerarProtestoRemessaDTO.class);
        } catch (JsonProcessingException jpe) {
            throw new EloValidationException("Erro ao converter JSON. " + jpe.getMessage());
        }
    }
}
