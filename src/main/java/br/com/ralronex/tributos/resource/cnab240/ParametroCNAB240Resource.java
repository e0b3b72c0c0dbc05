/*
 * Exposes ParametroCNAB240 under api/parametro-cnab240 through CrudResource rather than
 * ReadOnlyResource, keyed by Long, with no code of its own.
 */
package br.com.ralronex.tributos.resource.cnab240;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/parametro-cnab240")
public class ParametroCNAB240Resource extends CrudResource<ParametroCNAB240, Long> {
}
