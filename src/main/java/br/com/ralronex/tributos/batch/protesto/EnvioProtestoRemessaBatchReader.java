/*
 * A JPA paging reader that returns the Protesto rows whose ids are listed in the JSON job
 * parameter envioProtestoRemessaDTO. The constructor parses that JSON and then sets the query,
 * page size and parameters. Fetching and paging are left to JpaPagingItemReader. Step scope lets
 * #{jobParameters} resolve when the step starts.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.EnvioProtestoRemessaDTO;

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
public class EnvioProtestoRemessaBatchReader extends JpaPagingItemReader<Protesto> {

    private static final String ENVIO_PROTESTO_REMESSA_DTO = "envioProtestoRemessaDTO";

    public EnvioProtestoRemessaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
            EntityManagerFactory entityManagerFactory,
            ObjectMapper objectMapper) {

        final EnvioProtestoRemessaDTO envioProtestoRemessaDTO = getEnvioProtestoRemessaDTO(jobParameters, objectMapper);

        // Same size as the step's chunk of 100.
        setPageSize(100);
        // Used as the prefix of the keys that the reader saves in the execution context.
        setName("envioProtestoRemessaId");
        setEntityManagerFactory(entityManagerFactory);
        // Ordering by id keeps the pages stable. Without a fixed order, offset-based pages could
        // skip or repeat rows.
        setQueryString("select p from Protesto p where p.id in (:idsProtesto) order by p.id");
        setParameterValues(Collections.singletonMap("idsProtesto", envioProtestoRemessaDTO.getIdsProtesto()));
    }

    private EnvioProtestoRemessaDTO getEnvioProtestoRemessaDTO(final Map<String, Object> jobParameters,
            final ObjectMapper objectMapper) {

        try {
            // The parameter must be stored as a JSON string; any other type makes the cast throw.
            // Parse errors are rethrown as EloValidationException and include the parser's
            // message.
            return objectMapper.readValue((String) jobParameters.get(ENVIO_PROTESTO_REMESSA_DTO),
                    EnvioProtestoRemessaDTO.class);
        } catch (JsonProcessingException jpe) {
            throw new EloValidationException("Erro ao converter JSON. " + jpe.getMessage());
        }
    }

}
