/*
 * Exposes the inherited CrudResource endpoints for Servico entities with Long ids under
 * /api/servicos, without extra handlers.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Servico;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/servicos")
public class ServicoResource extends CrudResource<Servico, Long> {

}
