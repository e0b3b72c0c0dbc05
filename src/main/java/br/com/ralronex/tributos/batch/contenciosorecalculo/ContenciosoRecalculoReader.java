/*
 * Supplies the recalculation step with the ContenciosoDebito rows of one contencioso, read page by
 * page through JPA. A new reader is built for each step execution from the job parameters.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.domain.ContenciosoDebito;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
public class ContenciosoRecalculoReader extends JpaPagingItemReader<ContenciosoDebito> {

    /**
     * Reads, in pages of 50, every ContenciosoDebito of the contencioso given in the job
     * parameters. The name keys the reader's saved position in the execution context.
     */
    public ContenciosoRecalculoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                      EntityManagerFactory entityManagerFactory) {
        // The validator makes this key required, and a value that is not a Long fails this cast
        // with ClassCastException.
        Long idContencioso = (Long) jobParameters.get("idContencioso");

        // With the step's chunks of 10, one page of 50 feeds five chunks.
        setPageSize(50);
        setName("contenciosoRecalculoId");
        setEntityManagerFactory(entityManagerFactory);

        // Ordering by the full id keeps the pages stable between queries, so no item is skipped or
        // read twice across page boundaries.
        setQueryString(getItensSql());
        setParameterValues(Collections.singletonMap("idContencioso", idContencioso));
    }


    private String getItensSql () {
        return " SELECT cd " +
                " FROM ContenciosoDebito cd " +
                " WHERE cd.id.idContencioso = :idContencioso " +
                " ORDER BY cd.id ";
    }

}
