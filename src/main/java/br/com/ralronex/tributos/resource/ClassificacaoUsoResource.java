/*
 * Binds the handlers inherited from CrudResource, typed for ClassificacaoUso with Long ids, to
 * /classificacoesuso; the class declares no members.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ClassificacaoUso;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/classificacoesuso")
public class ClassificacaoUsoResource extends CrudResource<ClassificacaoUso, Long> {
}
