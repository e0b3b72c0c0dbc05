/*
 * Exposes the inherited CrudResource operations for CarteiraProfissional, keyed by Long, under
 * /api/carteira-profissional, with no endpoints of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CarteiraProfissional;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/carteira-profissional")
public class CarteiraProfissionalResource extends CrudResource<CarteiraProfissional, Long> {

}
