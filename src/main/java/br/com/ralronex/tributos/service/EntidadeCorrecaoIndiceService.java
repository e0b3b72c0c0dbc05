/*
 * Spring service for EntidadeCorrecaoIndice entities with the composite EntidadeCorrecaoIndiceId
 * key; it adds nothing to the inherited CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndice;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceId;

import org.springframework.stereotype.Service;

@Service
public class EntidadeCorrecaoIndiceService extends CrudService<EntidadeCorrecaoIndice, EntidadeCorrecaoIndiceId> {
}
