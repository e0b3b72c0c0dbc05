/*
 * Exposes REST endpoints under /api/arquivo-grafica to load, save and delete a configuration as a
 * DTO, and to search selectable fields for a debt type. Each handler hands its input straight to
 * ArquivoGraficaConfigService and wraps what comes back in a 200 response. The write operations
 * live here and go through the service, while the class itself extends a read-only resource base
 * for the entity.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfig;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.service.ArquivoGraficaConfigService;
import br.com.ralronex.tributos.domain.TipoDivida;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/arquivo-grafica")
public class ArquivoGraficaConfigResource extends ReadOnlyResource<ArquivoGraficaConfig, Long> {

    /**
     * The only collaborator, injected through the constructor; every handler in this class routes
     * through it.
     */
    private final ArquivoGraficaConfigService arquivoGraficaConfigService;

    public ArquivoGraficaConfigResource(ArquivoGraficaConfigService arquivoGraficaConfigService) {
        this.arquivoGraficaConfigService = arquivoGraficaConfigService;
    }

    @GetMapping("/load/{id}")
    public ResponseEntity<ArquivoGraficaConfigDTO> loadDTO(@PathVariable final Long id) {
        return ResponseEntity.ok(arquivoGraficaConfigService.loadDTO(id));
    }

    @PostMapping("/save")
    public ResponseEntity<ArquivoGraficaConfigDTO> saveDTO(@RequestBody @Valid final ArquivoGraficaConfigDTO dto) {
        return ResponseEntity.ok(arquivoGraficaConfigService.saveDTO(dto));
    }

    /**
     * Answers 200 with an empty body, not 204, once the service call returns without throwing.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        arquivoGraficaConfigService.delete(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Both query parameters are required, so Spring rejects a request missing either one; the debt
     * type arrives as text and is converted with TipoDivida.fromValue before the service sees it.
     */
    @GetMapping("/search")
    public ResponseEntity<List<CampoDetalheDTO>> searchCampos(@RequestParam String tipoDivida, @RequestParam String search) {
        return ResponseEntity.ok(arquivoGraficaConfigService.searchCampos(TipoDivida.fromValue(tipoDivida), search));
    }
}
