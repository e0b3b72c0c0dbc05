/*
 * Reads, page by page, the calculation rows that belong to the DASSENDA file named by the
 * idArquivoDassenda job parameter, in ascending id order.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.verificacao;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;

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
public class VerificacaoArquivoDassendaReader extends JpaPagingItemReader<DassendaArquivoCalculo> {

    public VerificacaoArquivoDassendaReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
            EntityManagerFactory entityManagerFactory) {

        // The cast expects the parameter to be a Long; step scope is what lets the job parameters
        // be injected when the step starts.
        final var idArquivoDassenda = (Long) jobParameters.get("idArquivoDassenda");

        this.setPageSize(500);
        // The name prefixes the keys under which the reader saves its position in the step's
        // execution context, which is used on restart.
        this.setName("verificacaoArquivoDassenda");
        this.setEntityManagerFactory(entityManagerFactory);
        this.setQueryString(getItensSql());
        this.setParameterValues(Collections.singletonMap("idArquivoDassenda", idArquivoDassenda));
    }

    private String getItensSql() {
        // ORDER BY dac.id gives the offset-based pages one fixed order, so each page continues the
        // sequence where the previous one ended.
        return "SELECT dac FROM DassendaArquivoCalculo dac JOIN dac.dassendaArquivo da WHERE da.id = :idArquivoDassenda ORDER BY dac.id";
    }
}
