/*
 * Feeds the item step with every DocumentoItemDividaAtiva of the valid documents. It loads them
 * all into memory when the step starts and hands them out one by one from an iterator. Because the
 * bean is step-scoped, each step execution gets a new instance, so the list and iterator are never
 * shared between runs.
 */
package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.stereotype.Component;

/**
 * =====================================================================
 * READER DO JOB ATUALIZA ITENS PARCELAS CDA
 * =====================================================================
 *
 * Lê cada DocumentoItemDividaAtiva dos documentos válidos para processamento.
 * Os IDs válidos são lidos do ExecutionContext do job ("idsValidos").
 */
@Component
@StepScope
@Slf4j
public class AtualizaItensParcelasCdaBatchReader implements ItemReader<DocumentoItemDividaAtiva> {

    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;

    /**
     * Filled in beforeStep and used by read, so beforeStep must run first.
     */
    private List<DocumentoItemDividaAtiva> itens;
    private Iterator<DocumentoItemDividaAtiva> iterator;

    public AtualizaItensParcelasCdaBatchReader(DocumentoItemDividaAtivaService documentoItemDividaAtivaService) {
        this.documentoItemDividaAtivaService = documentoItemDividaAtivaService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // If the key is missing, the default "" splits to a single blank token, which the filter
        // drops, leaving an empty id list.
        String idsValidosParam = stepExecution.getJobExecution().getExecutionContext()
                .getString("idsValidos", "");
        // "10,,20" yields [10, 20]. Tokens with spaces, such as " 10", are not blank and make
        // parseLong throw.
        List<Long> ids = Arrays.stream(idsValidosParam.split(","))
                .filter(s -> !s.isBlank())
                .map(Long::parseLong)
                .toList();
        this.itens = documentoItemDividaAtivaService.findByDocumentosIds(ids);
        this.iterator = itens.iterator();
        // The item total is put into the step's own context under "totalItems".
        stepExecution.getExecutionContext().putLong("totalItems", itens.size());
        log.info("Batch - Step {} - totalItens={}", stepExecution.getStepName(), itens.size());
    }

    @Override
    public DocumentoItemDividaAtiva read() {
        // Returning null tells Spring Batch that input is exhausted. The null check also ends the
        // step cleanly if read is called before beforeStep.
        return iterator != null && iterator.hasNext() ? iterator.next() : null;
    }
}
