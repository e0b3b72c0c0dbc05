/*
 * Publishes the generic CrudResource endpoints for GrupoDocumento under /api/gruposdocumento and
 * adds nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.GrupoDocumento;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/gruposdocumento")
public class GrupoDocumentoResource extends CrudResource<GrupoDocumento, Long> {

}
