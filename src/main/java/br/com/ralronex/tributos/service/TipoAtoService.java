/*
 * Spring service bean that exposes TipoAto, keyed by Long, only through the read operations
 * inherited from ReadOnlyService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.TipoAto;

import org.springframework.stereotype.Service;

@Service
public class TipoAtoService extends ReadOnlyService<TipoAto, Long> {
}
