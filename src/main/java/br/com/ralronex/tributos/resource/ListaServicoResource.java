/*
 * Binds the inherited CrudResource handlers, typed to ListaServico with Long ids, under
 * /api/lista-servicos, and adds no handlers or state.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ListaServico;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lista-servicos")
public class ListaServicoResource extends CrudResource<ListaServico, Long> {

}
