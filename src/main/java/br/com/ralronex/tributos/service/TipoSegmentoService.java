/*
 * Spring service that exposes TipoSegmento entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoSegmento;

import org.springframework.stereotype.Service;

@Service
public class TipoSegmentoService extends CrudService<TipoSegmento, Long> {

}
