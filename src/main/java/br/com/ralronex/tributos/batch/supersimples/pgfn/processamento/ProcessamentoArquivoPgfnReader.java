package br.com.ralronex.tributos.batch.supersimples.pgfn.processamento;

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
public class ProcessamentoArquivoPgfnReader extends JpaPagingItemReader<PgfnArquivoItemEntityDTO> {


    public ProcessamentoArquivoPgfnReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            EntityManagerFactory entityManagerFactory
    ) {
        // Same key the job validator requires. The cast expects a Long.
        Long idArquivo = (Long) jobParameters.get("idArquivoPgfn");

        // Kept equal to the chunk size of 500, so each chunk reads one page.
        setPageSize(500);
        // The name prefixes the reader state saved in the step execution context.
        setName("processamentoArquivoPgfn");
        setEntityManagerFactory(entityManagerFactory);
        setQueryString(getItensSql());
        setParameterValues(Collections.singletonMap("idPgfnArquivo", idArquivo));
    }

    private String getItensSql(){
        // Inner joins keep only rows with a preferred debtor, an original debtor and a matching
        // debit. The address joins are LEFT JOINs, so either address may be null. Rows whose debit
        // was already generated are not excluded here, so the paged result does not shrink while
        // the step writes; the processor filters them (DEBITO_GERADO does not permit baixa).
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
                "ORDER BY dd.id ";
    }
}
