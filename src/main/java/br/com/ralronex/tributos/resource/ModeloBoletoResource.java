/*
 * Serves ModeloBoleto records. The generic CRUD endpoints come from CrudResource, and one extra
 * endpoint asks ParcelamentoService for the models linked to a list of parcelamento ids.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.service.ParcelamentoService;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/modelosboleto")
@RequiredArgsConstructor
public class ModeloBoletoResource extends CrudResource<ModeloBoleto, Long> {

    /**
     * Injected through the constructor that Lombok generates for final fields.
     */
    private final ParcelamentoService parcelamentoService;

    /**
     * Uses POST so the parcelamento ids travel in the JSON body, for example [10, 11]. The Set
     * from the service is returned as is, with status 200.
     */
    @PostMapping("/parcelamento")
    public ResponseEntity<Set<ModeloBoleto>> getByParcelamentos(@RequestBody List<Long> parcelamentos) {
        Set<ModeloBoleto> modeloBoletoByParcelamentoDescricaoAndIds = parcelamentoService.findModeloBoletoByParcelamentos(parcelamentos);
        return ResponseEntity.ok(modeloBoletoByParcelamentoDescricaoAndIds);
    }

}
