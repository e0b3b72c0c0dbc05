/*
 * Spring service for EloArquivo entities with Long ids; it adds nothing to the inherited
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EloArquivo;

import org.springframework.stereotype.Service;

@Service
public class EloArquivoService extends CrudService<EloArquivo, Long> {
}
