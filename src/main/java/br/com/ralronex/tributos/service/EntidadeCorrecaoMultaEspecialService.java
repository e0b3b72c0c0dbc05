/*
 * Spring service for EntidadeCorrecaoMultaEspecial entities with the composite
 * EntidadeCorrecaoMultaEspecialId key; it adds nothing to the inherited CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecialId;

import org.springframework.stereotype.Service;

@Service
public class EntidadeCorrecaoMultaEspecialService extends CrudService<EntidadeCorrecaoMultaEspecial, EntidadeCorrecaoMultaEspecialId> {

}
