/*
 * Exposes document-type queries and an update under /api/documentos-tipos, and each handler
 * delegates to DocumentoTipoService. Some handlers return entities directly. Others return
 * DocumentoTipoDTO, either built by the service or converted here with DocumentoTipoDTO.of. Only
 * findPermitidos chooses between two service calls.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DocumentoTipoDTO;
import br.com.ralronex.tributos.service.DocumentoTipoService;

import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static java.lang.Boolean.TRUE;

@RestController
@RequestMapping("/api/documentos-tipos")
public class DocumentoTipoResource {

    private final DocumentoTipoService documentoTipoService;

    public DocumentoTipoResource(DocumentoTipoService documentoTipoService) {
        this.documentoTipoService = documentoTipoService;
    }

    /**
     * An absent search arrives as an empty Optional, and the result is an unpaged list.
     */
    @GetMapping
    public ResponseEntity<List<DocumentoTipo>> findByRsql(@RequestParam Optional<String> search) {
        return ResponseEntity.ok(documentoTipoService.findByRsql(search));
    }

    /**
     * Unlike the list form, search is required here, so a request without it fails with 400 before
     * the service runs. Page.map converts each entity while keeping the paging metadata.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<DocumentoTipoDTO>> findByRsqlPaged(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(documentoTipoService.findByRsqlPaged(search, pageable).map(DocumentoTipoDTO::of));
    }

    @GetMapping("/aceita-caucao")
    public ResponseEntity<List<DocumentoTipoDTO>> findAceitaCaucao() {
        return ResponseEntity.ok(documentoTipoService.findDocumentosAceitaCaucao());
    }

    /**
     * When exige-projeto is true, the project document types are returned and tipo-cadastro is
     * ignored, although it must still be sent. Absent or false falls through to the types allowed
     * for that cadastro type. TRUE.equals also treats a null value as false.
     */
    @GetMapping("/permitidos")
    public ResponseEntity<List<DocumentoTipoDTO>> findPermitidos(@RequestParam("tipo-cadastro") Long tipoCadastro,
                                                                 @RequestParam(value = "exige-projeto", required = false, defaultValue = "false") Boolean exigeProjeto) {
        return TRUE.equals(exigeProjeto) ?
                ResponseEntity.ok(documentoTipoService.findDocumentosProjeto()) :
                ResponseEntity.ok(documentoTipoService.findPermitidos(tipoCadastro));
    }

    @GetMapping("/{tipoDocumento}/tipos-cadastro")
    public ResponseEntity<List<TipoCadastro>> findTiposCadastroDisponiveisEmissao(
            @PathVariable("tipoDocumento") Long tipoDocumento) {
        return ResponseEntity.ok(documentoTipoService.findTiposCadastroDisponiveisEmissao(tipoDocumento));
    }

    @GetMapping("/{id}")
    public ResponseEntity<DocumentoTipoDTO> findById(@PathVariable Long id) {
        return ResponseEntity.ok(documentoTipoService.findByTipoDocumento(id));
    }

    @GetMapping("/permitido-documento/{documentoId}")
    public ResponseEntity<DocumentoTipoDTO> findByDocumentoIdAndPermitido(@PathVariable Long documentoId) {
        return ResponseEntity.ok(documentoTipoService.findByDocumentoIdAndPermitido(documentoId));
    }

    /**
     * The body is validated before the update, and the entity returned by the service is converted
     * back to a DTO.
     */
    @PutMapping("/{id}")
    public ResponseEntity<DocumentoTipoDTO> atualizar(@PathVariable Long id,
                                                      @RequestBody @Valid DocumentoTipoDTO documentoTipo) {
        return ResponseEntity.ok(DocumentoTipoDTO.of(documentoTipoService.update(id, documentoTipo)));
    }
}
