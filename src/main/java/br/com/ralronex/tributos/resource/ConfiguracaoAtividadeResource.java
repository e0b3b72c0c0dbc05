/*
 * Publishes ConfiguracaoAtividade at /api/configuracoes-atividade with Long ids; it declares no
 * handlers of its own, so every endpoint comes from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ConfiguracaoAtividade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/configuracoes-atividade")
public class ConfiguracaoAtividadeResource extends CrudResource<ConfiguracaoAtividade, Long> {

}
