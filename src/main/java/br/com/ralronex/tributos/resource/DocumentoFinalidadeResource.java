/*
 * Serves a read-only listing of DocumentoFinalidade projections, on top of whatever the
 * ReadOnlyResource base provides. Its one own endpoint combines the request's certificate type
 * with the main entity and current exercise taken from ContextService, and hands all three to
 * DocumentoFinalidadeService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.repository.projections.DocumentoFinalidadeProjection;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoFinalidadeService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documentofinalidade")
public class DocumentoFinalidadeResource extends ReadOnlyResource<DocumentoFinalidade, Long> {

    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final ContextService contextService;

    public DocumentoFinalidadeResource(DocumentoFinalidadeService documentoFinalidadeService, ContextService contextService) {
        this.documentoFinalidadeService = documentoFinalidadeService;
        this.contextService = contextService;
    }

    /**
     * This mapping is chosen only when the tipoCertidao query parameter is present. Its text is
     * turned into a TipoDocumentoEnum, only that enum's numeric code reaches the service, and the
     * resulting list is returned with status 200.
     */
    @GetMapping(params = {"tipoCertidao"})
    public ResponseEntity<List<DocumentoFinalidadeProjection>> getFinalidade(final String tipoCertidao) {
        return ResponseEntity.ok().body(documentoFinalidadeService.getListDTO(
                contextService.getEntidadePrincipal(),
                contextService.getExercicioAtual(),
                TipoDocumentoEnum.fromString(tipoCertidao).getCodigo()));
    }
}
