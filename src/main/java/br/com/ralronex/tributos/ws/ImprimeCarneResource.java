/*
 * Serves a GET endpoint under /api/imprimircarne that binds query parameters into an
 * ImprimeCarneEnvio. It fetches the carne document from AisePdfService and returns it wrapped in
 * an ImpressaoDTO.
 */
package br.com.ralronex.tributos.ws;

import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.ImprimeCarneEnvio;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imprimircarne")
public class ImprimeCarneResource {

    private final AisePdfService aisePdfService;

    public ImprimeCarneResource(AisePdfService aisePdfService) {
        this.aisePdfService = aisePdfService;
    }

    /**
     * Matches only requests that carry a carne query parameter. The other ImprimeCarneEnvio fields
     * still bind, but only getCarne is passed on.
     */
    @GetMapping(params = "carne")
    public ImpressaoDTO imprimeCarne(ImprimeCarneEnvio params) {
        return ImpressaoDTO.from(aisePdfService.fetchCarne(params.getCarne()));
    }

}
