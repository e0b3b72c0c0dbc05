/*
 * Spring service that exposes TipoSituacaoMobiliario entities, keyed by Long ids, only through
 * inherited CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoSituacaoMobiliario;

import org.springframework.stereotype.Service;

@Service
public class TipoSituacaoMobiliarioService extends CrudService<TipoSituacaoMobiliario, Long> {

}
