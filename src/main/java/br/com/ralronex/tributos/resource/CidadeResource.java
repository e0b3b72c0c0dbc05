/*
 * Binds the handlers inherited from CrudResource, typed for Cidade with Long ids, to /api/cidades;
 * the class adds no members of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Cidade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cidades")
public class CidadeResource extends CrudResource<Cidade, Long> {
}
