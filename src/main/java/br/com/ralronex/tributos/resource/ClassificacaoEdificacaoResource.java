/*
 * Binds the handlers inherited from CrudResource, typed for ClassificacaoEdificacao with Long ids,
 * to /classificacoesedificacao; the class declares no members of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ClassificacaoEdificacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/classificacoesedificacao")
public class ClassificacaoEdificacaoResource extends CrudResource<ClassificacaoEdificacao, Long> {
}
