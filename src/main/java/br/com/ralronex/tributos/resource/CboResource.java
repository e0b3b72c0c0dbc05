/*
 * Declares the /api/cbos REST controller for Cbo entities with Long ids; every endpoint it has is
 * inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Cbo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cbos")
public class CboResource extends CrudResource<Cbo, Long> {

}
