/*
 * Serves the CRUD endpoints that BonificacaoCotaUnica inherits from CrudResource under
 * /api/bonificacoes-cota-unica. It adds one read-only query that filters the entities by entidade,
 * exercicio and guia-recolhimento together.
 */
package br.com.ralronex.tributos.resource.bonificacao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.service.bonificacao.BonificacaoCotaUnicaService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/bonificacoes-cota-unica")
public class BonificacaoCotaUnicaResource extends CrudResource<BonificacaoCotaUnica, Long> {

    /**
     * Injected through the Lombok-generated all-args constructor; only the filtered query below
     * uses it.
     */
    private final BonificacaoCotaUnicaService bonificacaoCotaUnicaService;

    /**
     * All three query parameters are required, so Spring rejects a request missing any of them
     * before the service is called. The list is returned with 200 even when it is empty.
     */
    @GetMapping("/por-entidade-exercicio-guia")
    public ResponseEntity<List<BonificacaoCotaUnica>> findByEntidadeAndExercicioAndGuiaRecolhimento(
            @RequestParam("entidade") Long entidade,
            @RequestParam("exercicio") Long exercicio,
            @RequestParam("guia-recolhimento") Long guiaRecolhimento) {
        return ResponseEntity.ok(
                bonificacaoCotaUnicaService.findByEntidadeAndExercicioAndGuiaRecolhimento(entidade, exercicio,
                        guiaRecolhimento));
    }

}
