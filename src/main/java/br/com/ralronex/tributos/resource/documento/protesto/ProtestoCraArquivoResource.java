/*
 * Exposes protest CRA file controls at /api/protesto-cra-arquivo without the generic CRUD base. It
 * offers a paged RSQL search, a lookup by id, a paged search of one control's items, and two
 * processing triggers. Controls are converted into summary or detail DTOs before they are
 * returned, while items come back from ProtestoCraArquivoItemService already as DTOs. Both
 * processing endpoints answer 202 with no body once the service call returns.
 */
package br.com.ralronex.tributos.resource.documento.protesto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.dto.ProtestoCraArqControleDTO;
import br.com.ralronex.tributos.dto.ProtestoCraArqControleResumoDTO;
import br.com.ralronex.tributos.dto.ProtestoCraArqItemDTO;
import br.com.ralronex.tributos.params.ProtestoCraArquivoProcessarManualParams;
import br.com.ralronex.tributos.service.integracaoprotestocra.ProtestoCraArquivoItemService;
import br.com.ralronex.tributos.service.integracaoprotestocra.ProtestoCraArquivoService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/protesto-cra-arquivo")
@RequiredArgsConstructor
public class ProtestoCraArquivoResource {

    /**
     * Control files are read and processed through this service, while their items are read
     * through the item service below.
     */
    private final ProtestoCraArquivoService protestoCraArquivoService;
    private final ProtestoCraArquivoItemService protestoCraArquivoItemService;

    @GetMapping
    public ResponseEntity<Page<ProtestoCraArqControleResumoDTO>> search(
        @RequestParam(value = "search", required = false) String search,
        Pageable pageable
    ) {
        // search is optional and is passed on as null when absent. This differs from the petition
        // batch endpoints, which default it to an empty string.
        Page<ProtestoCraArqControle> controles = protestoCraArquivoService.findByRsql(search, pageable);
        // Page.map converts each entity to a summary DTO and keeps the page number, size and total
        // count.
        return ResponseEntity.ok(controles.map(ProtestoCraArqControleResumoDTO::new));
    }

    @GetMapping("/{id}")
    public ResponseEntity<ProtestoCraArqControleDTO> findOne(@PathVariable("id") Long id) {
        // A present Optional becomes a 200 with the detail DTO. An empty one makes
        // RestException.notFound be thrown instead of returning a null body.
        return protestoCraArquivoService.findById(id)
            .map(ProtestoCraArqControleDTO::new)
            .map(ResponseEntity::ok)
            .orElseThrow(RestException::notFound);
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<ProtestoCraArqItemDTO>> searchItens(
        @PathVariable("id") Long id,
        @RequestParam(value = "search", required = false) String search,
        Pageable pageable
    ) {
        // The path id limits the search to that control's items, and search and pageable narrow
        // them further.
        return ResponseEntity.ok(protestoCraArquivoItemService.searchItens(id, search, pageable));
    }

    /**
     * Processa manualmente um tipo de arquivo para uma data específica.
     */
    @PostMapping("/processar-manual")
    public ResponseEntity<Void> processarManual(
        @Valid @RequestBody ProtestoCraArquivoProcessarManualParams params
    ) {
        // @Valid on params rejects an invalid body before this line. Only the file type and date
        // are taken from it.
        protestoCraArquivoService.processarManualmente(params.getTipoArquivo(), params.getDataArquivo());
        return ResponseEntity.accepted().build();
    }

    /**
     * Reprocessa o arquivo do controle informado.
     */
    @PostMapping("/{id}/reprocessar")
    public ResponseEntity<Void> reprocessar(@PathVariable("id") Long id) {
        // The response is 202 and not 200, signalling that the reprocessing has been accepted
        // without a result body.
        protestoCraArquivoService.reprocessar(id);
        return ResponseEntity.accepted().build();
    }
}
