/*
 * Spring service that exposes TipoDeducao entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoDeducao;

import org.springframework.stereotype.Service;

@Service
public class TipoDeducaoService extends CrudService<TipoDeducao, Long> {

}
