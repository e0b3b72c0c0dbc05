/*
 * Publishes ObraIntervencao entities, identified by the composite ObraIntervencaoId, at
 * /api/obra-intervencao. The class body is empty, so all handlers come from ReadOnlyResource.
 */
package br.com.ralronex.tributos.resource.contribuicaomelhoria;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.ObraIntervencao;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.ObraIntervencaoId;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/obra-intervencao")
public class ObraIntervencaoResource extends ReadOnlyResource<ObraIntervencao, ObraIntervencaoId> {
}
