/*
 * Publishes MotivoExclusaoLogica at /api/motivosexclusaologica purely through the CrudResource
 * endpoints keyed by Long.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.MotivoExclusaoLogica;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/motivosexclusaologica")
public class MotivoExclusaoLogicaResource extends CrudResource<MotivoExclusaoLogica, Long> {
}
