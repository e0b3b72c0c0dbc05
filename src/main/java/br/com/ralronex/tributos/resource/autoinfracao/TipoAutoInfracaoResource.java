/*
 * Maps TipoAutoInfracao, keyed by Long, to /api/tipos-auto-infracao; every endpoint comes from
 * CrudResource, since the class declares no members.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-auto-infracao")
public class TipoAutoInfracaoResource extends CrudResource<TipoAutoInfracao, Long> {
}
