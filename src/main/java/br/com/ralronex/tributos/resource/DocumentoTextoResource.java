/*
 * Serves document texts at /api/documentos-textos through the generic CrudResource keyed by
 * DocumentoTextoId. It adds one lookup by document type, handled by DocumentoTextoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DocumentoTexto;
import br.com.ralronex.tributos.domain.DocumentoTextoId;
import br.com.ralronex.tributos.service.DocumentoTextoService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documentos-textos")
public class DocumentoTextoResource extends CrudResource<DocumentoTexto, DocumentoTextoId> {

    private final DocumentoTextoService documentoTextoService;

    public DocumentoTextoResource(DocumentoTextoService documentoTextoService) {
        this.documentoTextoService = documentoTextoService;
    }

    /**
     * ResponseEntity.of answers 200 with the text when the service's Optional holds one, and 404
     * when it is empty.
     */
    @GetMapping("/tipoDocumento/{tipoDocumento}")
    public ResponseEntity<DocumentoTexto> findByTipoDocumento(@PathVariable Long tipoDocumento) {
        return ResponseEntity.of(documentoTextoService.findByTipoDocumento(tipoDocumento));
    }
}
