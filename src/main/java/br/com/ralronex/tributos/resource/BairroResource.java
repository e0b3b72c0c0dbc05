/*
 * Publishes the ReadOnlyResource endpoints for Bairro entities with Long ids under /api/bairros,
 * and adds none of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Bairro;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bairros")
public class BairroResource extends ReadOnlyResource<Bairro, Long> {
}
