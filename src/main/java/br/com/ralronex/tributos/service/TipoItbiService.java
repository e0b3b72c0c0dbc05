/*
 * Spring service that exposes TipoItbi entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoItbi;

import org.springframework.stereotype.Service;

@Service
public class TipoItbiService extends CrudService<TipoItbi, Long> {

}
