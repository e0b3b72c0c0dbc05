/*
 * Exposes Agencia entities with Long ids under /api/agencia, with every endpoint inherited from
 * the shared CrudResource base.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Agencia;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/agencia")
public class AgenciaResource extends CrudResource<Agencia, Long> {
}
