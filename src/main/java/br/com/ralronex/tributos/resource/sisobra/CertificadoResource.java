/*
 * REST endpoints that read and store SisObra certificate information for the principal entity
 * taken from ContextService. Both handlers take the entity from the request context rather than
 * from parameters, and both return the same CertificadoSisObraInfoDTO shape.
 */
package br.com.ralronex.tributos.resource.sisobra;

import br.com.ralronex.tributos.dto.sisobra.CertificadoSisObraInfoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.sisobra.CertificadoService;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/sisobra/certificado")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class CertificadoResource {

    private final CertificadoService certificadoService;
    private final ContextService contextService;

    @GetMapping
    public ResponseEntity<CertificadoSisObraInfoDTO> obterInfo() {
        // The entity is resolved per request from the context, so no entity identifier is accepted
        // from the client.
        return ResponseEntity.ok(certificadoService.obterInfo(contextService.getEntidadePrincipal()));
    }

    /**
     * arquivo and senha arrive as request parameters, so this endpoint expects a multipart form
     * submission.
     */
    @PostMapping
    public ResponseEntity<CertificadoSisObraInfoDTO> salvar(@RequestParam MultipartFile arquivo,
                                                            @RequestParam String senha) {
        // Answers with the same info DTO as the GET, letting the client show the stored
        // certificate details right after the upload.
        return ResponseEntity.ok(
                certificadoService.salvar(contextService.getEntidadePrincipal(), arquivo, senha)
        );
    }
}
