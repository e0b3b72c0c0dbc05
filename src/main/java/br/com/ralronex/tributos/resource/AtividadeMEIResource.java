/*
 * Maps /api/atividades-mei to the generic CrudResource endpoints for AtividadeMEI entities with
 * Long ids and adds nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.AtividadeMEI;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atividades-mei")
public class AtividadeMEIResource extends CrudResource<AtividadeMEI, Long> {
}
