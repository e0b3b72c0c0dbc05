/*
 * Provides ContaBancaria endpoints under /api/contas-bancarias through CrudResource with Long ids,
 * plus a paged search passed to ContaBancariaService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.service.ContaBancariaService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/contas-bancarias")
public class ContaBancariaResource extends CrudResource<ContaBancaria, Long> {

    private final ContaBancariaService contaBancariaService;

    public ContaBancariaResource(ContaBancariaService contaBancariaService) {
        this.contaBancariaService = contaBancariaService;
    }

    /**
     * search is required, so Spring rejects a request without it with 400 before the service runs;
     * paging is bound from the Pageable query parameters.
     */
    @GetMapping("/find-by-vinculo-convenio")
    public ResponseEntity<Page<ContaBancaria>> findByVinculoConvenio(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(contaBancariaService.findByVinculoConvenio(search, pageable));
    }
}
