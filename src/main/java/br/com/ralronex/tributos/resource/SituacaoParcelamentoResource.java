/*
 * Publishes the inherited CrudResource endpoints for SituacaoParcelamento entities with Long ids
 * under /api/situacao-parcelamento, unchanged.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/situacao-parcelamento")
public class SituacaoParcelamentoResource extends CrudResource<SituacaoParcelamento, Long> {

}
