/*
 * Maps /api/atos to the generic ReadOnlyResource endpoints for Ato entities with Long ids and adds
 * nothing of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Ato;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atos")
public class AtoResource extends ReadOnlyResource<Ato, Long> {
}
