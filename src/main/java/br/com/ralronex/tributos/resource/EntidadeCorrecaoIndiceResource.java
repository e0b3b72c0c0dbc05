/*
 * Publishes the inherited generic CRUD endpoints for EntidadeCorrecaoIndice under
 * /api/entidade-correcao-indice. Its key is the composite EntidadeCorrecaoIndiceId type.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndice;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceId;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/entidade-correcao-indice")
public class EntidadeCorrecaoIndiceResource extends CrudResource<EntidadeCorrecaoIndice, EntidadeCorrecaoIndiceId> {

}
