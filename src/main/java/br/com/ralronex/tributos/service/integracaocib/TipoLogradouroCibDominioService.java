/*
 * Exposes the inherited CrudService operations for TipoLogradouroCibDominio keyed by Long, adding
 * nothing of its own.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoLogradouroCibDominio;

import org.springframework.stereotype.Service;

@Service
public class TipoLogradouroCibDominioService extends CrudService<TipoLogradouroCibDominio, Long> {
}
