/*
 * Registers the inherited CRUD endpoints for legal grounds of CDAs under their own path, and
 * answers true to the inherited disableRemove hook.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/fundamentos-legais-cda")
public class FundamentoLegalCdaResource extends CrudResource<FundamentoLegalCda, Long> {

    @Override
    public boolean disableRemove() {
        return true;
    }
}
