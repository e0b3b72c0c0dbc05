/*
 * Publishes the generic CrudResource endpoints for InstrucaoBoleto. Its mapping path has no
 * leading slash, which Spring treats the same as /api/instrucoes-boleto.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.InstrucaoBoleto;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/instrucoes-boleto")
public class InstrucaoBoletoResource extends CrudResource<InstrucaoBoleto, Long> {
}
