/*
 * Exposes the negativação agreement entity over REST under /api/convenio-negativacao. Its generic
 * entity handling comes from CrudResource, typed to ConvenioNegativacao with Long ids, and it adds
 * one endpoint that lists the selectable EmpresaNegativacao values.
 */
package br.com.ralronex.tributos.resource.negativacao;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;
import br.com.ralronex.tributos.service.negativacao.ConvenioNegativacaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/convenio-negativacao")
@RequiredArgsConstructor
public class ConvenioNegativacaoResource extends CrudResource<ConvenioNegativacao, Long> {
    private final ConvenioNegativacaoService convenioNegativacaoService;

    /**
     * Reads no request input and returns the service's list unchanged with status 200.
     */
    @GetMapping("/empresas")
    public ResponseEntity<List<EnumValue<EmpresaNegativacao, String>>> findEmpresas() {
        return ResponseEntity.ok(convenioNegativacaoService.findEmpresas());
    }
}
