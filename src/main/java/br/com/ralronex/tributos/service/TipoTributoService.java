/*
 * Spring service that exposes TipoTributo entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoTributo;

import org.springframework.stereotype.Service;

@Service
public class TipoTributoService extends CrudService<TipoTributo, Long> {

}
