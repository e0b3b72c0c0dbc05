/*
 * Groups REST endpoints under /api/lotes-impressao for print batches. It reads a batch as a DTO,
 * pages its items with an optional search, and starts or deletes the graphics file task. It also
 * starts PDF generation of the batch's carnês, returns download URLs and duplicates a batch. Batch
 * operations go through CalculoLoteImpressaoService, and item paging goes through
 * CalculoLoteImpressaoItemService. Both task-starting endpoints call a validation method first,
 * and the task is started only when that call returns without throwing.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoService;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-impressao")
public class CalculoLoteImpressaoResource extends ReadOnlyResource<CalculoLoteImpressao, Long> {

    private final CalculoLoteImpressaoService calculoLoteImpressaoService;

    /**
     * Used only for paging a batch's items.
     */
    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    public CalculoLoteImpressaoResource(final CalculoLoteImpressaoService calculoLoteImpressaoService,
                                        final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService) {
        this.calculoLoteImpressaoService = calculoLoteImpressaoService;
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
    }

    /**
     * Spring treats the mapping without a leading slash the same as /{id}/dto. findOne may return
     * null, which is turned into a not-found error carrying the id; for id 42 the message ends
     * with "com id 42".
     */
    @GetMapping("{id}/dto")
    public ResponseEntity<CalculoLoteImpressaoDTO> findDtoById(@PathVariable Long id) {
        final CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoService.findOne(id);

        if (calculoLoteImpressao == null) {
            throw RestException.notFound(String.format("Não foi possível encontrar lote de impressão com id %d",id));
        }
        return ResponseEntity.ok(CalculoLoteImpressaoDTO.of(calculoLoteImpressao));
    }

    /**
     * search is optional and reaches the service as null when absent; Spring Data builds the
     * Pageable from the page, size and sort query parameters.
     */
    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<CalculoLoteImpressaoItemDTO>> getItensById(@PathVariable final Long id,
                                                                          @RequestParam(value = "search", required = false) String search,
                                                                          final Pageable pageable) {
        return ResponseEntity.ok(calculoLoteImpressaoItemService.findByLoteImpressaoId(id, search, pageable));
    }

    @PostMapping("/{id}/arquivo-grafica")
    public ResponseEntity<Void> gerarArquivoGrafica(@PathVariable final Long id) {
        // Must run before the start call: if validation throws, the error propagates and no task
        // is started.
        calculoLoteImpressaoService.validaInicioTarefaArquivoGrafica(id);
        calculoLoteImpressaoService.startTarefaArquivoGrafica(id);
        // 200 with no body means only that the start call returned, not that any file exists yet.
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/arquivo-grafica-pdf")
    public ResponseEntity<Void> generateLoteCarnePDF(@PathVariable final Long id) {
        calculoLoteImpressaoService.validaInicioTarefaGeracaoPdf(id);
        // The current user's security data is read here, on the request thread, and passed into
        // PDF creation so the service receives it explicitly.
        final UserSecurityDTO userId = SecurityUtils.getUserSecurityDTO();
        calculoLoteImpressaoService.createImpressaoCarneLotePdf(id, userId);
        return ResponseEntity.ok().build();
    }

    /**
     * Deletion runs inside a transaction, so a failure partway rolls back its database changes.
     */
    @Transactional
    @DeleteMapping("/{id}/arquivo-grafica")
    public ResponseEntity<Void> deletarArquivoGrafica(@PathVariable final Long id) {
        calculoLoteImpressaoService.deletarArquivoGrafica(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Returns a URL as a string, not the PDF content; the client downloads the file from that URL.
     */
    @GetMapping(value = "/{id}/download-carne-pdf")
    public ResponseEntity<String> printCarnePdf(@PathVariable final Long id) {
        return ResponseEntity.ok(calculoLoteImpressaoService.printUrlCarnePdf(id));
    }

    /**
     * Keyed by a UUID instead of the batch id; Spring converts the path text to UUID, so malformed
     * text fails binding before the service is called.
     */
    @GetMapping("/url-arquivo-grafica/{uuid}")
    public ResponseEntity<String> getUrlArquivoGrafica(@PathVariable UUID uuid) {
        return ResponseEntity.ok(calculoLoteImpressaoService.getUrlArquivoGrafica(uuid));
    }

    /**
     * The response is the DTO of the new copy as the service builds it, not of the batch with the
     * given id.
     */
    @PostMapping(value = "/{id}/duplicar")
    public ResponseEntity<CalculoLoteImpressaoDTO> duplicarLoteImpressao(@PathVariable Long id) {
        return ResponseEntity.ok(calculoLoteImpressaoService.duplicarLoteImpressao(id));
    }
}
