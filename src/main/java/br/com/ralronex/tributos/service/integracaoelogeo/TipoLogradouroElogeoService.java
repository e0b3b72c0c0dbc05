/*
 * Spring service that exposes the generic CrudService operations for TipoLogradouro entities keyed
 * by Long.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoLogradouro;

import org.springframework.stereotype.Service;

@Service
public class TipoLogradouroElogeoService extends CrudService<TipoLogradouro, Long> {

}
