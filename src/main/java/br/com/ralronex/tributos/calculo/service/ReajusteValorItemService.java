/*
 * Spring service exposing the inherited CrudService operations for ReajusteValorItem entities with
 * Long ids.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.calculo.ReajusteValorItem;

import org.springframework.stereotype.Service;

@Service
public class ReajusteValorItemService extends CrudService<ReajusteValorItem, Long> {
}
