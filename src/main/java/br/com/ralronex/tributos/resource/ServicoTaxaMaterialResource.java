/*
 * Exposes the inherited CrudResource endpoints for ServicoTaxaMaterial, whose key is the composite
 * ServicoTaxaMaterialId rather than a single number. It also adds one query that lists these
 * records for a requerimento type. That query reaches a service-specific method through the
 * narrowed getService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterialId;
import br.com.ralronex.tributos.service.ServicoTaxaMaterialService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/servicos-taxas-materiais")
public class ServicoTaxaMaterialResource extends CrudResource<ServicoTaxaMaterial, ServicoTaxaMaterialId> {

    /**
     * Narrows the inherited service by casting, so the subclass's own finder can be called. This
     * holds only while the base class is supplied a ServicoTaxaMaterialService; any other type
     * fails with ClassCastException at the first call.
     */
    @Override
    public ServicoTaxaMaterialService getService() {
        return (ServicoTaxaMaterialService) super.getService();
    }

    @GetMapping(value = "/tipo-requerimento/{idTipoRequerimento}")
    public ResponseEntity<List<ServicoTaxaMaterial>> findAllServicosByTipoRequerimento(
            @PathVariable(name = "idTipoRequerimento") Long idTipoRequerimento) {
        // Answers 200 with the list the service returns for the requerimento type id in the path.
        return ResponseEntity.ok(getService().findAllServicosByTipoRequerimento(idTipoRequerimento));
    }

}
