/*
 * Spring service exposing the inherited CrudService operations for CnaeAtividade with Long ids,
 * adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CnaeAtividade;

import org.springframework.stereotype.Service;

@Service
public class CnaeAtividadeService extends CrudService<CnaeAtividade, Long> {
}
