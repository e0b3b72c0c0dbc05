/*
 * Exposes only the inherited CrudResource endpoints for Logradouro entities with Long ids, under
 * /api/logradouros.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Logradouro;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/logradouros")
public class LogradouroResource extends CrudResource<Logradouro, Long> {}
