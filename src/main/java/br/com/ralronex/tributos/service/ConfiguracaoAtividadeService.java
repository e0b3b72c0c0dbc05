/*
 * Spring service exposing the inherited CrudService operations for ConfiguracaoAtividade with Long
 * ids, adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ConfiguracaoAtividade;

import org.springframework.stereotype.Service;

@Service
public class ConfiguracaoAtividadeService extends CrudService<ConfiguracaoAtividade, Long> {
}
