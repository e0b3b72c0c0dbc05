/*
 * Publishes Utilizacao records with Long ids at /api/utilizacoes, using only the endpoints
 * inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Utilizacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/utilizacoes")
public class UtilizacaoResource extends CrudResource<Utilizacao, Long> {
}
