/*
 * Exposes Distrito at /api/distritos through the inherited CrudResource endpoints with a String
 * key, adding nothing else.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Distrito;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/distritos")
public class DistritoResource extends CrudResource<Distrito, String> {

}
