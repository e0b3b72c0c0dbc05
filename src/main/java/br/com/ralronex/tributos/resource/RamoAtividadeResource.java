/*
 * Exposes RamoAtividade entities under /api/ramos-atividade with Long ids, using only the
 * inherited CrudResource handlers.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.RamoAtividade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ramos-atividade")
public class RamoAtividadeResource extends CrudResource<RamoAtividade, Long> {

}
