/*
 * Maps TipoFiscal, keyed by Long, to /api/tipos-fiscal; the class declares no members, so all
 * endpoints come from CrudResource.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.autoinfracao.TipoFiscal;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-fiscal")
public class TipoFiscalResource extends CrudResource<TipoFiscal, Long> {
}
