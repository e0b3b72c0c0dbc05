/*
 * Exposes notificações de fiscalização through CrudService, with no hooks or queries of its own,
 * so all behaviour comes from the base class.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.autoinfracao.NotificacaoFiscalizacao;

import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@NoArgsConstructor
public class NotificacaoFiscalizacaoService extends CrudService<NotificacaoFiscalizacao, Long> {
}
