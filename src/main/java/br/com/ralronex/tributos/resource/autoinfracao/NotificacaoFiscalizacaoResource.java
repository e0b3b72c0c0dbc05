/*
 * Publishes NotificacaoFiscalizacao records at /api/notificacoes-fiscalizacao with only the
 * behavior inherited from ReadOnlyResource, adding nothing of its own.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.autoinfracao.NotificacaoFiscalizacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/notificacoes-fiscalizacao")
public class NotificacaoFiscalizacaoResource extends ReadOnlyResource<NotificacaoFiscalizacao, Long> {
}
