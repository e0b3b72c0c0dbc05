/*
 * Spring service that exposes TipoCaucao entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoCaucao;

import org.springframework.stereotype.Service;

@Service
public class TipoCaucaoService extends CrudService<TipoCaucao, Long> {
}
