/*
 * Spring service that exposes TipoSituacaoImobiliario entities, keyed by Long ids, only through
 * the inherited CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoSituacaoImobiliario;

import org.springframework.stereotype.Service;

@Service
public class TipoSituacaoImobiliarioService extends CrudService<TipoSituacaoImobiliario, Long> {

}
