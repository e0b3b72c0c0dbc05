/*
 * Serves the notary file import area: listing past imports, uploading a new file, showing one
 * import, downloading its stored content, and listing the declarations of one import. Uploads go
 * to the file import service and reads about imports go to the import service. The per-import
 * declaration listing reuses the declaration service, so three injected services split the work by
 * concern.
 */
package br.com.ralronex.tributos.resource.integracaocartorio;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioDeclaracaoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioImportacaoResumoDTO;
import br.com.ralronex.tributos.service.integracaocartorio.ImportacaoArquivoCartorioService;
import br.com.ralronex.tributos.service.integracaocartorio.IntegracaoCartorioDeclaracaoService;
import br.com.ralronex.tributos.service.integracaocartorio.IntegracaoCartorioImportacaoService;

import java.io.IOException;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/integracao-cartorio-importacao")
public class IntegracaoCartorioImportacaoResource {

    /**
     * Its name differs from its type: this is the service that receives uploaded files, not the
     * one that lists imports.
     */
    private final ImportacaoArquivoCartorioService importacaoIntegracaoCartorioService;
    private final IntegracaoCartorioImportacaoService integracaoCartorioImportacaoService;
    private final IntegracaoCartorioDeclaracaoService integracaoCartorioDeclaracaoService;

    /**
     * Unlike the declaration listing, this search parameter has no default, so a missing value
     * reaches the service as null.
     */
    @GetMapping
    public ResponseEntity<Page<IntegracaoCartorioImportacaoResumoDTO>> findAll(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(integracaoCartorioImportacaoService.findAll(search, pageable));
    }

    /**
     * The multipart part must be named "file", and an IOException while handling it propagates out
     * of the handler. On success the response is an empty 200, and nothing about the import is
     * returned.
     */
    @PostMapping(value = "/importar", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> importar(
            @RequestParam("file") MultipartFile file) throws IOException {
        importacaoIntegracaoCartorioService.importar(file);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}")
    public ResponseEntity<IntegracaoCartorioImportacaoResumoDTO> findById(@PathVariable Long id) {
        // The lookup yields an Optional, and an empty one becomes an EloValidationException whose
        // message names the id. For example, id 42 gives "Arquivo de Importação 42 não
        // encontrado.". Only a found entity is converted with from.
        IntegracaoCartorioImportacaoResumoDTO dto = IntegracaoCartorioImportacaoResumoDTO.from(
                integracaoCartorioImportacaoService.findById(id)
                        .orElseThrow(() -> new EloValidationException(
                                String.format("Arquivo de Importação %d não encontrado.", id))));
        return ResponseEntity.ok(dto);
    }

    @GetMapping("/{id}/download")
    public ResponseEntity<String> download(@PathVariable Long id) {
        // The service's String result becomes the response body as is, with no attachment or
        // content-type header set here.
        return ResponseEntity.ok().body(integracaoCartorioImportacaoService.download(id));
    }

    @GetMapping("/{id}/declaracoes")
    public ResponseEntity<Page<IntegracaoCartorioDeclaracaoResumoDTO>> findDeclaracoes(
            @PathVariable Long id,
            @RequestParam(required = false, defaultValue = "") String search,
            Pageable pageable) {
        // The path id scopes the declaration listing to one import. As in the declaration
        // resource, search defaults to an empty string.
        return ResponseEntity.ok(integracaoCartorioDeclaracaoService.findByImportacaoId(id, search, pageable));
    }
}
