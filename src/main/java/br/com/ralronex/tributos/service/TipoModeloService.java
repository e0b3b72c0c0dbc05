/*
 * Spring service that exposes TipoModelo entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoModelo;

import org.springframework.stereotype.Service;

@Service
public class TipoModeloService extends CrudService<TipoModelo, Long> {

}
