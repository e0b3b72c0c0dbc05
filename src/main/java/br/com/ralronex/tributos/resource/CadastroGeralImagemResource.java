/*
 * Exposes REST endpoints that act on one image record by its numeric id, each handing the work
 * straight to the injected service. Download and display return service-built strings, delete
 * loads the record through findOne before passing it to delete, and the type change forwards both
 * path ids. The service reference is the only state held.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.service.CadastroGeralImagemService;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-geral-imagem")
public class CadastroGeralImagemResource {

    private final CadastroGeralImagemService cadastroGeralImagemService;

    /**
     * Spring supplies the service through this single constructor, so the final field is set once.
     */
    public CadastroGeralImagemResource(CadastroGeralImagemService cadastroGeralImagemService) {
        this.cadastroGeralImagemService = cadastroGeralImagemService;
    }

    /**
     * Download and display both return a URL string produced by the service, not the file bytes.
     */
    @GetMapping("/{id}/download")
    public ResponseEntity<String> downloadArquivo(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroGeralImagemService.getUrlArquivoDownload(id));
    }

    /**
     * Mirrors the download endpoint but asks the service for the display URL, returned as a 200
     * body.
     */
    @GetMapping("/{id}/display")
    public ResponseEntity<String> showArquivo(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroGeralImagemService.getUrlArquivoDisplay(id));
    }

    /**
     * The record is fetched before deletion, so findOne's handling of an unknown id happens first.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteById(@PathVariable Long id) {
        // The second argument to delete is always null here.
        cadastroGeralImagemService.delete(cadastroGeralImagemService.findOne(id), null);
        // Deletion here answers 204 with no body.
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @PostMapping("/{id}/tipo/{idTipoArquivo}")
    public ResponseEntity<Void> changeTipoArquivo(@PathVariable Long id, @PathVariable Long idTipoArquivo) {
        // Both path ids go to the service in path order, and a 200 with an empty body follows only
        // if that call returns normally.
        cadastroGeralImagemService.changeTipoArquivo(id, idTipoArquivo);
        return ResponseEntity.ok().build();
    }
}
