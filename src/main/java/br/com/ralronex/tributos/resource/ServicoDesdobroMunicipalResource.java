/*
 * Publishes the generic endpoints inherited from CrudResource for ServicoDesdobroMunicipal
 * entities with Long ids, under /api/servico-municipal, adding nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ServicoDesdobroMunicipal;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/servico-municipal")
public class ServicoDesdobroMunicipalResource extends CrudResource<ServicoDesdobroMunicipal, Long> {

}
