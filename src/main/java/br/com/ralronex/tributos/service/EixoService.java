/*
 * Spring service for Eixo entities with Long ids; it adds nothing to the inherited CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Eixo;

import org.springframework.stereotype.Service;

@Service
public class EixoService  extends CrudService<Eixo, Long> {
}
