/*
 * Spring service that exposes TipoRepresentante entities, keyed by Long ids, only through the
 * inherited CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoRepresentante;

import org.springframework.stereotype.Service;

@Service
public class TipoRepresentanteLegalService extends
    CrudService<TipoRepresentante, Long> {

}
