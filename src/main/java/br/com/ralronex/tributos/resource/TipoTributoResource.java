/*
 * Publishes TipoTributo records with Long ids at /api/tipos-tributo, using only the endpoints
 * inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoTributo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-tributo")
public class TipoTributoResource extends CrudResource<TipoTributo , Long > {
}
