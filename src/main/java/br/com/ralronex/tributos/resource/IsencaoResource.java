/*
 * Binds the inherited CrudResource handlers, typed to Isencao with Long ids, under /api/isencoes,
 * and adds no handlers of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Isencao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/isencoes")
public class IsencaoResource extends CrudResource<Isencao, Long> {
}
