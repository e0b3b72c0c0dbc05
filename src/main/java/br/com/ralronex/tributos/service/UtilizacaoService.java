/*
 * Spring service for Utilizacao entities that adds nothing to the CRUD operations inherited from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Utilizacao;

import org.springframework.stereotype.Service;

@Service
public class UtilizacaoService extends CrudService<Utilizacao, Long>{

}
