/*
 * Offers the generic CrudService operations for CategoriaMobiliario entities with Long ids, adding
 * no rules of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CategoriaMobiliario;

import org.springframework.stereotype.Service;

@Service
public class CategoriaMobiliarioService extends CrudService<CategoriaMobiliario, Long> {

}
