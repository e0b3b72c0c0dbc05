/*
 * Serves a POST endpoint under /api/imprimirdocumento. It reads an ImprimeDocumentoEnvio from the
 * request body and passes its document number, document type and exercicio to
 * AisePdfService.fetchDocumento. The result is returned inside an ImpressaoDTO.
 */
package br.com.ralronex.tributos.ws;

import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.ImprimeDocumentoEnvio;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imprimirdocumento")
public class ImprimeDocumentoResource {

    private final AisePdfService aisePdfService;

    public ImprimeDocumentoResource(AisePdfService aisePdfService) {
        this.aisePdfService = aisePdfService;
    }

    @PostMapping
    public ImpressaoDTO imprimeDocumento(@RequestBody ImprimeDocumentoEnvio params) {
        return ImpressaoDTO
            .from(aisePdfService.fetchDocumento(params.getDocumento(), params.getTipoDocumento(), params.getExercicio()));
    }

}
