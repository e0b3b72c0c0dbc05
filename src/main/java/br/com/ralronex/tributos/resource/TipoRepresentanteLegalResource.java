/*
 * Provides the CRUD endpoints of CrudResource for TipoRepresentante records with Long ids, mounted
 * under /api/cadastro-mobiliario/representantes-legais/tipos.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoRepresentante;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-mobiliario/representantes-legais/tipos")
public class TipoRepresentanteLegalResource extends CrudResource<TipoRepresentante, Long> {

}
