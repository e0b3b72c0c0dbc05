/*
 * Binds the handlers inherited from CrudResource, typed for CnaeServico with Long ids, to
 * api/cnae-servico; the class declares no members.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CnaeServico;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnae-servico")
public class CnaeServicoResource extends CrudResource<CnaeServico, Long> {
}
