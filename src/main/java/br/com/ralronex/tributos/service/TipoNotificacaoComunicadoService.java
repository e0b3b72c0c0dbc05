/*
 * Spring service that exposes TipoNotificacaoComunicado entities, keyed by Long ids, only through
 * the inherited CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;

import org.springframework.stereotype.Service;

@Service
public class TipoNotificacaoComunicadoService extends CrudService<TipoNotificacaoComunicado, Long> {

}
