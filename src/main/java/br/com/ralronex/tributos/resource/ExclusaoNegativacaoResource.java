/*
 * Publishes the CRUD endpoints inherited from CrudResource for ExclusaoNegativacao with a Long
 * key, and adds no logic of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ExclusaoNegativacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/exclusoes-negativacao")
public class ExclusaoNegativacaoResource extends CrudResource<ExclusaoNegativacao, Long> {
}
