/*
 * Serves Parecerista entities with Long ids under /api/parecerista. The class body is empty, so
 * all handlers are inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource.contencioso;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parecerista")
public class PareceristaResource extends CrudResource<Parecerista, Long> {
}
