/*
 * Adds a lookup of the next codigo for a given tipo fiscal, computed by FiscalService, to the
 * CrudResource endpoints for Fiscal records.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.autoinfracao.Fiscal;
import br.com.ralronex.tributos.service.autoinfracao.FiscalService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/fiscais")
@RequiredArgsConstructor
public class FiscalResource extends CrudResource<Fiscal, Long> {

    private final FiscalService fiscalService;

    /**
     * The path segment is a TipoFiscal id, not a Fiscal id; the reply is the bare Long from
     * getNextCodigoFiscal.
     */
    @GetMapping("/codigo/{idTipoFiscal}")
    public ResponseEntity<Long> getNextCodigo(@PathVariable Long idTipoFiscal) {
        return ResponseEntity.ok(fiscalService.getNextCodigoFiscal(idTipoFiscal));
    }
}
