/*
 * Maps /api/atividades to the generic CrudResource endpoints for Atividade entities with Long ids
 * and adds nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Atividade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atividades")
public class AtividadeResource extends CrudResource<Atividade, Long> {
}
