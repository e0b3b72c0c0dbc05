/*
 * Spring service exposing the inherited CrudService operations for ConstrucaoValida with Long ids,
 * adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ConstrucaoValida;

import org.springframework.stereotype.Service;

@Service
public class ConstrucaoValidaService extends CrudService<ConstrucaoValida, Long> {
}
