/*
 * Publishes PagamentoCreditoMovimentacao records with Long ids under
 * /api/pagamento-credito/movimentacao. It has no endpoints of its own; all come through
 * PagamentoCreditoContextResource.
 */
package br.com.ralronex.tributos.resource.pagamentocredito;

import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamento-credito/movimentacao")
public class MovimentacaoResource extends PagamentoCreditoContextResource<PagamentoCreditoMovimentacao, Long> {
}
