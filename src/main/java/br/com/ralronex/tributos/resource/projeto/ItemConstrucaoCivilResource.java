/*
 * Registers a REST controller at /api/item-construcao-civil that adds no handlers, relying on
 * CrudResource for ItemConstrucaoCivil entities keyed by Long.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/item-construcao-civil")
public class ItemConstrucaoCivilResource extends CrudResource<ItemConstrucaoCivil, Long> {
}
