/*
 * Exposes MatrizECarta under api/ecarta/matriz with Long ids, using only the endpoints inherited
 * from CrudResource.
 */
package br.com.ralronex.tributos.resource.ecarta;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ecarta.MatrizECarta;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/ecarta/matriz")
public class MatrizECartaResource extends CrudResource<MatrizECarta, Long> {

}
