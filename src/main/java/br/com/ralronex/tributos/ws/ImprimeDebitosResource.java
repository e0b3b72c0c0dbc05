/*
 * Serves a GET endpoint under /api/imprimirdebitos that binds query parameters into an
 * ImprimeDebitosEnvio. It forwards the registry type and registry number to
 * AisePdfService.fetchDebitos and wraps the result in an ImpressaoDTO.
 */
package br.com.ralronex.tributos.ws;

import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.ImprimeDebitosEnvio;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imprimirdebitos")
public class ImprimeDebitosResource {

    private final AisePdfService aisePdfService;

    public ImprimeDebitosResource(AisePdfService aisePdfService) {
        this.aisePdfService = aisePdfService;
    }

    /**
     * There is no params condition, so any GET on the path matches. Missing tipoCadastro or
     * cadastroGeral values bind as null and are passed on unchanged.
     */
    @GetMapping
    public ImpressaoDTO imprimeDebitos(ImprimeDebitosEnvio params) {
        return ImpressaoDTO.from(aisePdfService.fetchDebitos(params.getTipoCadastro(), params.getCadastroGeral()));
    }

}
