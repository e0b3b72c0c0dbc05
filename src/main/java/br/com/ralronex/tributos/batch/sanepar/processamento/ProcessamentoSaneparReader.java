/*
 * A step-scoped paging JPA reader that loads every item of the batch given by idBaixa, 500 per
 * query, ordered by line. It has no filter on situation because the processor does that.
 */
package br.com.ralronex.tributos.batch.sanepar.processamento;

import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class ProcessamentoSaneparReader extends JpaPagingItemReader<BaixaSaneparItem> {

    public ProcessamentoSaneparReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                      EntityManagerFactory entityManagerFactory) {
        // Step scope makes jobParameters available when the reader is built. The cast expects
        // idBaixa to have been launched as a long parameter.
        Long idBaixa = (Long) jobParameters.get("idBaixa");

        setPageSize(500);
        // The name prefixes the keys this reader stores in the step execution context to record
        // its position.
        setName("processamentoSaneparId");
        setEntityManagerFactory(entityManagerFactory);
        setQueryString(getItensSql());

        setParameterValues(Collections.singletonMap("idBaixa", idBaixa));
    }

    private String getItensSql() {
        // Ordering by linha keeps the page order stable. Because the where clause ignores
        // situacao, items updated by earlier chunks still match, and later page offsets stay
        // aligned.
        return " SELECT i " +
                " FROM BaixaSaneparItem i " +
                " WHERE i.baixa.id = :idBaixa " +
                "  ORDER BY i.linha ";
    }

 }
