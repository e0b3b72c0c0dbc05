/*
 * Manages per-user permissions on document types under /api/documento-tipo-usuario. It creates,
 * deletes and copies grants, lists them by user, and sets individual flags for altering,
 * inserting, cancelling, printing and reactivating. Every handler delegates straight to
 * DocumentoTipoUsuarioService. Path segment order differs between routes: creation puts the type
 * before the user, while the flag routes put the user first.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;
import br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO;
import br.com.ralronex.tributos.service.DocumentoTipoUsuarioService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documento-tipo-usuario")
public class DocumentoTipoUsuarioResource {

    private final DocumentoTipoUsuarioService documentoTipoUsuarioService;

    public DocumentoTipoUsuarioResource(DocumentoTipoUsuarioService documentoTipoUsuarioService) {
        this.documentoTipoUsuarioService = documentoTipoUsuarioService;
    }

    /**
     * Only delete takes the entidade in the path, and it answers 204 with no body.
     */
    @DeleteMapping("{entidade}/{tipoDocumento}/{usuario}")
    public ResponseEntity<Void> delete(@PathVariable Long entidade, @PathVariable Long tipoDocumento, @PathVariable String usuario) {
        documentoTipoUsuarioService.delete(entidade, tipoDocumento, usuario);
        return ResponseEntity.noContent().build();
    }

    /**
     * Segment order here is type, then user, and the saved grant comes back with 200.
     */
    @PostMapping("/{tipoDocumento}/{usuario}")
    public ResponseEntity<DocumentoTipoUsuario> create(@PathVariable Long tipoDocumento, @PathVariable String usuario) {
        return ResponseEntity.ok(documentoTipoUsuarioService.create(tipoDocumento, usuario));
    }

    /**
     * Copies grants from the first user in the path to the second and returns the list the service
     * produces.
     */
    @PostMapping("/copy/{usuarioASerCopiado}/{usuarioAReceber}")
    public ResponseEntity<List<DocumentoTipoUsuario>> copy(@PathVariable String usuarioASerCopiado, @PathVariable String usuarioAReceber) {
        return ResponseEntity.ok(documentoTipoUsuarioService.copy(usuarioASerCopiado, usuarioAReceber));
    }

    /**
     * Only the user is taken from the path, and the results come back as DTOs.
     */
    @GetMapping("/{usuario}")
    public ResponseEntity<List<DocumentoTipoUsuarioDTO>> getAllByEntidadeAndUsuario(
            @PathVariable String usuario) {
        return ResponseEntity.ok(documentoTipoUsuarioService.getAllByUsuario(usuario));
    }

    /**
     * Each flag route passes user and type to the matching service method and answers 200 with an
     * empty body, not 204 as delete does.
     */
    @PostMapping("/{usuario}/{tipoDocumento}/alterar")
    public ResponseEntity<Void> toggleAlterar(@PathVariable String usuario, @PathVariable Long tipoDocumento) {
        documentoTipoUsuarioService.toggleAlterar(usuario, tipoDocumento);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{usuario}/{tipoDocumento}/inserir")
    public ResponseEntity<Void> toggleInserir(@PathVariable String usuario, @PathVariable Long tipoDocumento) {
        documentoTipoUsuarioService.toggleInserir(usuario, tipoDocumento);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{usuario}/{tipoDocumento}/cancelar")
    public ResponseEntity<Void> toggleCancelar(@PathVariable String usuario, @PathVariable Long tipoDocumento) {
        documentoTipoUsuarioService.toggleCancelar(usuario, tipoDocumento);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{usuario}/{tipoDocumento}/imprimir")
    public ResponseEntity<Void> toggleImprimir(@PathVariable String usuario, @PathVariable Long tipoDocumento) {
        documentoTipoUsuarioService.toggleImprimir(usuario, tipoDocumento);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{usuario}/{tipoDocumento}/reativar")
    public ResponseEntity<Void> toggleReativar(@PathVariable String usuario, @PathVariable Long tipoDocumento) {
        documentoTipoUsuarioService.toggleReativar(usuario, tipoDocumento);
        return ResponseEntity.ok().build();
    }

    /**
     * Takes only the document type; which user is checked is left to the service.
     */
    @GetMapping("/{tipoDocumento}/pode-reativar")
    public ResponseEntity<Boolean> podeReativar(@PathVariable Long tipoDocumento) {
        return ResponseEntity.ok(documentoTipoUsuarioService.podeReativar(tipoDocumento));
    }
}
