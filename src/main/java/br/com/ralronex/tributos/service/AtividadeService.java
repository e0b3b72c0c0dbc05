/*
 * Spring service giving CRUD operations for Atividade with Long ids, all inherited from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Atividade;

import org.springframework.stereotype.Service;

@Service
public class AtividadeService extends CrudService<Atividade, Long> {

}
