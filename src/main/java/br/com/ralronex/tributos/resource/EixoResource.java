/*
 * Publishes the inherited generic CRUD endpoints for Eixo, keyed by Long, under /api/eixos.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Eixo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/eixos")
public class EixoResource extends CrudResource<Eixo, Long> {

}
