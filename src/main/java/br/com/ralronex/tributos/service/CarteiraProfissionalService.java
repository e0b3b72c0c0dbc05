/*
 * Offers the generic CrudService operations for CarteiraProfissional entities with Long ids,
 * adding no rules of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CarteiraProfissional;

import org.springframework.stereotype.Service;

@Service
public class CarteiraProfissionalService extends CrudService<CarteiraProfissional, Long> {

}
