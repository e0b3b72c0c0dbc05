/*
 * Adds two endpoints to the inherited CrudResource handlers: a paged autocomplete search by entity
 * and description, and a switch for a bank webhook. The search fetches every match from
 * ConvenioService and pages the list in memory, while the switch passes the agreement id and
 * webhook function to WebhookService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.WebhookBancario;
import br.com.ralronex.tributos.dto.ConvenioDTO;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.WebhookService;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/convenios")
public class ConvenioResource extends CrudResource<Convenio, Long> {

    private final ConvenioService convenioService;
    private final WebhookService webhookService;

    public ConvenioResource(ConvenioService convenioService, WebhookService webhookService) {
        this.convenioService = convenioService;
        this.webhookService = webhookService;
    }

    @GetMapping(path = "/autocomplete-simplificado")
    public ResponseEntity<Page<ConvenioDTO>> findConveniosByEntidadeAndDescricao(@RequestParam(name = "entidade") Long idEntidade,
                                                                                 @RequestParam(name = "descricao") String descricao,
                                                                                 Pageable pageable) {
        // The full match list is loaded once and supplies both the page contents and the total
        // count.
        List<ConvenioDTO> allRecords = convenioService.findByEntidadeAndDescricao(idEntidade, descricao);
        // Paging happens on the stream: for page 2 with size 10 the offset is 20, so records 20 to
        // 29 are kept, and an offset past the end yields an empty page.
        List<ConvenioDTO> lista = allRecords.stream()
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());
        // The total given to PageImpl is the size of the full list, not of the slice, so clients
        // still get the correct page count.
        return ResponseEntity.ok().body(new PageImpl(lista, pageable, allRecords.size()));
    }

    @PutMapping("/{idConvenio}/webhook/toggle")
    public ResponseEntity ativarWebhook(@PathVariable("idConvenio") Long idConvenio,
                                        @Valid @RequestParam("funcao") WebhookBancario funcao) {
        // funcao is bound from the query string to WebhookBancario; a value that does not convert
        // is rejected before this call.
        webhookService.toggleWebhook(idConvenio, funcao);
        return ResponseEntity.status(HttpStatus.OK).build();
    }
}
