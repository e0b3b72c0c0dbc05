/*
 * Pages through the automatic-payment details of one lote, exercicio and entidade whose message
 * type allows granting a discount, ordered by file sequence, to feed the discount step.
 */
package br.com.ralronex.tributos.batch.descontobaixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;

import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class DescontoBaixaAutomaticaDetalheReader extends JpaPagingItemReader<BaixaAutomaticaDetalhe> {

    public DescontoBaixaAutomaticaDetalheReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                EntityManagerFactory entityManagerFactory) {
        // Fetches 500 rows per query. The ORDER BY keeps rows from repeating or being skipped
        // between pages.
        setPageSize(500);
        // This name prefixes the keys under which the reader saves its position in the execution
        // context for restarts.
        setName("concederDescontoBaixaAutomaticaId");
        setEntityManagerFactory(entityManagerFactory);
        setQueryString(getSql());

        // Map.of rejects null values, so a missing lote, exercicio or entidade parameter throws
        // NullPointerException while the reader is being built.
        Map<String, Object> params = Map.of(
                "lote", jobParameters.get("lote"),
                "exercicio", jobParameters.get("exercicio"),
                "entidade", jobParameters.get("entidade")
        );

        setParameterValues(params);
    }

    private String getSql(){
        return " SELECT b " +
                " FROM BaixaAutomaticaDetalhe b " +
                "  JOIN b.tipoMensagem tm " +
                " WHERE b.id.lote = :lote " +
                "  AND b.id.exercicio = :exercicio " +
                "  AND b.id.entidade = :entidade " +
                "  AND tm.permiteConcederDesconto IS TRUE" +
                " ORDER BY b.id.sequenciaArquivo";
    }
}
