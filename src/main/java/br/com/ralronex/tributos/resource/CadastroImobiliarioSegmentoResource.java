/*
 * Serves one read endpoint under /api/imobiliario-segmento. It returns the
 * CadastroImobiliarioSegmentoDTO list that CadastroImobiliarioSegmentoService gives for a cadastro
 * geral value.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CadastroImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.service.CadastroImobiliarioSegmentoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imobiliario-segmento")
public class CadastroImobiliarioSegmentoResource {

    private final CadastroImobiliarioSegmentoService cadastroImobiliarioSegmentoService;

    public CadastroImobiliarioSegmentoResource(CadastroImobiliarioSegmentoService cadastroImobiliarioSegmentoService) {
        this.cadastroImobiliarioSegmentoService = cadastroImobiliarioSegmentoService;
    }

    /**
     * Matches only when the hyphenated cadastro-geral query parameter is present. Whatever list
     * the service returns is sent with 200, including an empty one.
     */
    @GetMapping(params = "cadastro-geral")
    public ResponseEntity<List<CadastroImobiliarioSegmentoDTO>> getByCadastroGeral(@RequestParam("cadastro-geral") Long cadastroGeral) {
        return ResponseEntity.ok().body(cadastroImobiliarioSegmentoService.findByCadastroGeral(cadastroGeral));
    }
}
