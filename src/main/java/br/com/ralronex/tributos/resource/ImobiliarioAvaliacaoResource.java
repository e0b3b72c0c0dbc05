/*
 * Exposes ImobiliarioAvaliacao reads. One endpoint looks up a projection by cadastro geral. The
 * others compute ValoresAvaliacaoImobiliarioDTO values for one register, for several registers at
 * once, for a posted segment, or for a CadastroGeral loaded by id. The projection comes from
 * ImobiliarioAvaliacaoService and every calculation from ImobiliarioAvaliacaoValoresService.
 * CadastroGeralService is used only to resolve the register type and number for the last endpoint.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;
import br.com.ralronex.tributos.projection.ImobiliarioAvaliacaoProjection;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ImobiliarioAvaliacaoService;
import br.com.ralronex.tributos.service.ImobiliarioAvaliacaoValoresService;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imobiliario-avaliacao")
public class ImobiliarioAvaliacaoResource {

    private final ImobiliarioAvaliacaoService imobiliarioAvaliacaoService;
    private final ImobiliarioAvaliacaoValoresService imobiliarioAvaliacaoValoresService;
    private final CadastroGeralService cadastroGeralService;

    public ImobiliarioAvaliacaoResource(ImobiliarioAvaliacaoService imobiliarioAvaliacaoService,
                                        ImobiliarioAvaliacaoValoresService imobiliarioAvaliacaoValoresService, CadastroGeralService cadastroGeralService) {
        this.imobiliarioAvaliacaoService = imobiliarioAvaliacaoService;
        this.imobiliarioAvaliacaoValoresService = imobiliarioAvaliacaoValoresService;
        this.cadastroGeralService = cadastroGeralService;
    }

    /**
     * This mapping is chosen only when the request carries a cadastroGeral parameter. The
     * unannotated Long binds from that same parameter by name.
     */
    @GetMapping(params = "cadastroGeral")
    public ResponseEntity<ImobiliarioAvaliacaoProjection> imobiliarioAvaliacao(Long cadastroGeral) {
        return ResponseEntity.ok().body(imobiliarioAvaliacaoService.imobiliarioAvaliacao(cadastroGeral));
    }

    /**
     * Both hyphenated parameters must be present for this mapping to match; a request missing
     * either one is not routed here.
     */
    @GetMapping(value = "/calcular-valores", params = { "tipo-cadastro", "cadastro-geral" })
    public ResponseEntity<ValoresAvaliacaoImobiliarioDTO> calcularValores(
            @RequestParam("tipo-cadastro") Long tipoCadastro,
            @RequestParam("cadastro-geral") Long cadastroGeral) {
        return ResponseEntity.ok().body(imobiliarioAvaliacaoValoresService.calcularValoresAvaliacao(tipoCadastro, cadastroGeral));
    }

    /**
     * cadastros binds from repeated parameters or from a comma-separated value, so cadastros=10,11
     * gives [10, 11]. That list goes to the List overload of calcularValoresAvaliacao, which
     * returns the Map keyed by Long that is sent back.
     */
    @GetMapping(value = "/calcular-valores/englobados", params = { "tipo-cadastro", "cadastros" })
    public ResponseEntity<Map<Long, ValoresAvaliacaoImobiliarioDTO>> calcularValoresEnglobados(
            @RequestParam("tipo-cadastro") Long tipoCadastro,
            @RequestParam("cadastros") List<Long> cadastros) {
        return ResponseEntity.ok().body(imobiliarioAvaliacaoValoresService.calcularValoresAvaliacao(tipoCadastro, cadastros));
    }

    /**
     * The segment arrives as a JSON request body bound to ImobiliarioSegmentoParams, not as query
     * parameters.
     */
    @PostMapping("/calcular-valores-segmento")
    public ResponseEntity<ValoresAvaliacaoImobiliarioDTO> calcularValoresSegmento(@RequestBody ImobiliarioSegmentoParams segmento) {
        return ResponseEntity.ok().body(imobiliarioAvaliacaoValoresService.calcularValoresSegmento(segmento));
    }

    @GetMapping("/calcular-valores-by-cadastro-geral-id/{id}")
    public ResponseEntity<ValoresAvaliacaoImobiliarioDTO> calcularValoresByCadastroGeralId(
        @PathVariable("id") Long id
    ) {
        // The register is loaded first so that its type value and cadastroGeral number can feed
        // the same single-register calculation used by /calcular-valores. If findOne returns null,
        // the getter calls below throw a NullPointerException.
        CadastroGeral cadastroGeral = cadastroGeralService.findOne(id);
        return ResponseEntity.ok().body(
            imobiliarioAvaliacaoValoresService.calcularValoresAvaliacao(
                cadastroGeral.getTipoCadastro().getValue(),
                cadastroGeral.getCadastroGeral()
            )
        );
    }

}
