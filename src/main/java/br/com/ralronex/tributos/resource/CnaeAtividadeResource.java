/*
 * Binds the handlers inherited from CrudResource, typed for CnaeAtividade with Long ids, to
 * /api/cnaes-atividade; the class declares no members.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CnaeAtividade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cnaes-atividade")
public class CnaeAtividadeResource extends CrudResource<CnaeAtividade, Long> {
}
