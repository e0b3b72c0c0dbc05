/*
 * Pages through every item row of one PGFN file, building each DTO inside the query from the debt,
 * both debtors and their optional addresses. The file id is read from the job parameters at step
 * scope and bound to the query's named parameter.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.verificacao;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class VerificacaoArquivoPgfnReader extends JpaPagingItemReader<PgfnArquivoItemEntityDTO> {

    public VerificacaoArquivoPgfnReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                        EntityManagerFactory entityManagerFactory){
        // The cast assumes the parameter was passed as a Long; the job validator only checks that
        // the key exists.
        Long idArquivoPgfn = (Long) jobParameters.get("idArquivoPgfn");

        setPageSize(500);
        // The name prefixes the reader's saved state in the step's execution context, which is
        // used to resume on restart.
        setName("verificacaoArquivoPgfn");
        setEntityManagerFactory(entityManagerFactory);
        setQueryString(getItensSql());
        setParameterValues(Collections.singletonMap("idPgfnArquivo", idArquivoPgfn));
    }

    private String getItensSql() {
        // Inner joins drop debts that lack either debtor, while left joins keep rows without an
        // address and leave those fields null. A debtor with two addresses yields two rows for the
        // same debt. The ORDER BY gives the stable row order that offset paging needs.
        return "SELECT new br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO(" +
                "    ddp, " +
                "    eddp, " +
                "    ddo, " +
                "    eddo, " +
                "    dd " +
                ") " +
                "FROM PgfnArquivo arq " +
                "JOIN PgfnDadosDevedorPreferencial ddp ON ddp.pgfnArquivo.id = arq.id " +
                "LEFT JOIN PgfnEnderecoDevedorPreferencial eddp ON eddp.pgfnDadosDevedorPreferencial.id = ddp.id " +
                "JOIN PgfnDadosDevedorOriginal ddo ON ddo.pgfnArquivo.id = arq.id " +
                "LEFT JOIN PgfnEnderecoDevedorOriginal eddo ON eddo.pgfnDadosDevedorOriginal.id = ddo.id " +
                "JOIN PgfnDadosDebito dd ON dd.pgfnArquivo.id = arq.id " +
                "    AND dd.dadosDevedorOriginal.id = ddo.id " +
                "    AND dd.dadosDevedorPreferencial.id = ddp.id " +
                "WHERE arq.id = :idPgfnArquivo " +
                "ORDER BY dd.id, eddp.id, eddo.id ";
    }
}
