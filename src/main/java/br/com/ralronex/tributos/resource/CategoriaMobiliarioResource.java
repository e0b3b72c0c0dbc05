/*
 * Exposes the inherited CrudResource operations for CategoriaMobiliario, keyed by Long, under
 * /api/categorias-mobiliario, adding nothing.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CategoriaMobiliario;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/categorias-mobiliario")
public class CategoriaMobiliarioResource extends CrudResource<CategoriaMobiliario, Long> {
}
