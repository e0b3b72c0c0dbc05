/*
 * Binds the handlers inherited from CrudResource, typed for Cnae with Long ids, to api/cnaes; the
 * class declares no members.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Cnae;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnaes")
public class CnaeResource extends CrudResource<Cnae, Long> {
}
