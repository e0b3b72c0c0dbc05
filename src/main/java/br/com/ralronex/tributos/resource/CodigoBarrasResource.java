/*
 * Binds the handlers inherited from CrudResource, typed for CodigoBarras with Long ids, to
 * api/codigobarras; the class declares no members.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CodigoBarras;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/codigobarras")
public class CodigoBarrasResource extends CrudResource<CodigoBarras, Long> {
}
