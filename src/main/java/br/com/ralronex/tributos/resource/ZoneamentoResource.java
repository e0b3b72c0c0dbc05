/*
 * Maps Zoneamento to /api/zoneamentos with no handlers of its own, only what CrudResource supplies
 * for Long ids.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Zoneamento;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/zoneamentos")
public class ZoneamentoResource extends CrudResource<Zoneamento, Long> {

}
