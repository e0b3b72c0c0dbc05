/*
 * Publishes the generic CrudResource endpoints for HorarioEspecial under /api/horarios-especiais
 * and adds nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.HorarioEspecial;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/horarios-especiais")
public class HorarioEspecialResource extends CrudResource<HorarioEspecial, Long> {

}
