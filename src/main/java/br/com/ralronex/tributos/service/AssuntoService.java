/*
 * Spring service giving CRUD operations for Assunto with Long ids, all inherited from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.protocolo.Assunto;

import org.springframework.stereotype.Service;

@Service
public class AssuntoService extends CrudService<Assunto, Long> {

}
