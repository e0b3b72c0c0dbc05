/*
 * Exposes ZonaZoneamento under /api/guia-amarela/zona-zoneamento with Long ids, using only
 * endpoints inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource.guiaamarela;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.guiaamarela.ZonaZoneamento;

import lombok.NoArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@NoArgsConstructor
@RestController
@RequestMapping("/api/guia-amarela/zona-zoneamento")
public class ZonaZoneamentoResource extends CrudResource<ZonaZoneamento, Long> {

}
