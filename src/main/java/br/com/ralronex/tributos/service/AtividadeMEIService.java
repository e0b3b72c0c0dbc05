/*
 * Spring service giving CRUD operations for AtividadeMEI with Long ids, all inherited from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AtividadeMEI;

import org.springframework.stereotype.Service;

@Service
public class AtividadeMEIService extends CrudService<AtividadeMEI, Long> {
}
