/*
 * Publishes the inherited CrudResource endpoints for TipoAreaVerde entities with Long ids under
 * /api/tipos-areaverde, adding nothing.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-areaverde")
public class TipoAreaVerdeResource extends CrudResource<TipoAreaVerde, Long> {

}
