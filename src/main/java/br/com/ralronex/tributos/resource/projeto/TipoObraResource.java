/*
 * Registers a REST controller at /api/tipo-obra whose endpoints all come from CrudResource, typed
 * to TipoObra with Long ids.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.projeto.TipoObra;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-obra")
public class TipoObraResource extends CrudResource<TipoObra, Long> {

}
