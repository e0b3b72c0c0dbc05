/*
 * Adds a filtered search and a summary view to the inherited CrudResource handlers for taxpayer
 * credits, whose key is the composite CreditoContribuinteId. Both delegate to
 * CreditoContribuinteService, which runs the queries and builds the DTOs returned.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.CreditoContribuinteId;
import br.com.ralronex.tributos.dto.CreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.service.CreditoContribuinteService;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/creditos")
public class CreditoContribuinteResource extends CrudResource<CreditoContribuinte, CreditoContribuinteId> {

    private final CreditoContribuinteService creditoContribuinteService;

    public CreditoContribuinteResource(CreditoContribuinteService creditoContribuinteService) {
        this.creditoContribuinteService = creditoContribuinteService;
    }

    @PostMapping("/search")
    public ResponseEntity<Page<CreditoContribuintePesquisaDTO>> findAll(@RequestBody @Valid FiltroCreditoContribuinteDTO filtroCreditoContribuinte, Pageable pageable) {
        return ResponseEntity.ok(
                creditoContribuinteService.findCreditos(filtroCreditoContribuinte, pageable)
        );
    }

    @GetMapping("/{entidade}/{exercicio}/{credito}/resumo")
    public ResponseEntity<CreditoContribuinteDTO> findById(@PathVariable Long entidade,
                                                           @PathVariable Long exercicio,
                                                           @PathVariable Long credito) {
        return ResponseEntity.ok(
                creditoContribuinteService.getResumo(entidade, exercicio, credito)
        );
    }
}
