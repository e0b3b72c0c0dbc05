/*
 * Exposes ContenciosoHistorico records, keyed by ContenciosoHistoricoId, under
 * /api/contencioso-historicos. The class body is empty, so every handler is inherited from
 * ReadOnlyResource.
 */
package br.com.ralronex.tributos.resource.contencioso;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.ContenciosoHistoricoId;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/contencioso-historicos")
public class ContenciosoHistoricoResource extends ReadOnlyResource<ContenciosoHistorico, ContenciosoHistoricoId> {
}
