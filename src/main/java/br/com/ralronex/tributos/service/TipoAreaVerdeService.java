/*
 * Spring service bean whose operations on TipoAreaVerde, keyed by Long, all come from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

import org.springframework.stereotype.Service;

@Service
public class TipoAreaVerdeService extends CrudService<TipoAreaVerde, Long> {
}
