/*
 * Binds the handlers inherited from CrudResource, typed for ClassificacaoMobiliario with Long ids,
 * to /api/classificacoes-mobiliario; the class declares no members of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ClassificacaoMobiliario;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/classificacoes-mobiliario")
public class ClassificacaoMobiliarioResource extends CrudResource<ClassificacaoMobiliario, Long> {
}
