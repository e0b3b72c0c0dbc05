/*
 * Exposes ReajusteValorItem entities under /api/reajuste-valor-item with Long ids through the
 * inherited ReadOnlyResource endpoints, declaring nothing further here.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.calculo.ReajusteValorItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/reajuste-valor-item")
public class ReajuseValorItemResource extends ReadOnlyResource<ReajusteValorItem, Long> {
}
