/*
 * Serves DebitoAutomaticoNaoBaixado entities under /api/debito-automatico-nao-baixado, inheriting
 * every endpoint from ReadOnlyResource and adding none of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.DebitoAutomaticoNaoBaixado;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debito-automatico-nao-baixado")
public class DebitoAutomaticoNaoBaixadoResource extends ReadOnlyResource<DebitoAutomaticoNaoBaixado, Long> {
}
