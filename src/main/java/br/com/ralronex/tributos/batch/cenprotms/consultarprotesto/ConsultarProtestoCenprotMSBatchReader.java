/*
 * Reads the Protesto rows whose ids are listed in the idsProtesto job parameter, in pages of five,
 * fetching the documento, its pessoa and the CENPROTMS occurrences in the same query. Being
 * step-scoped, it is built per step execution, which lets the constructor read jobParameters.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class ConsultarProtestoCenprotMSBatchReader extends JpaPagingItemReader<Protesto> {

    public ConsultarProtestoCenprotMSBatchReader(
        @Value("#{jobParameters}") Map<String, Object> jobParameters,
        EntityManagerFactory entityManagerFactory
    ) {
        String idsProtestoParam = (String) jobParameters.get("idsProtesto");

        // Splits on commas and trims each part: " 3, 10,7" becomes [3, 10, 7]; a part that is not
        // a number throws NumberFormatException and the reader cannot be created.
        List<Long> idsProtesto = Arrays.stream(idsProtestoParam.split(","))
            .map(String::trim)
            .map(Long::valueOf)
            .collect(Collectors.toList());

        setPageSize(5);
        setName("consultarProtestoCenprotMSReader");
        setEntityManagerFactory(entityManagerFactory);
        // DISTINCT collapses the duplicate rows the collection fetch join produces, and ORDER BY
        // p.id keeps page boundaries stable.
        setQueryString("""
            SELECT DISTINCT p FROM Protesto p
            LEFT JOIN FETCH p.documento d
            LEFT JOIN FETCH d.pessoa
            LEFT JOIN FETCH p.ocorrenciasCenprot
            WHERE p.id IN (:idsProtesto)
            ORDER BY p.id
            """);
        setParameterValues(Map.of("idsProtesto", idsProtesto));

        log.info("Configurado reader de consulta CENPROTMS para {} protestos", idsProtesto.size());
    }
}
