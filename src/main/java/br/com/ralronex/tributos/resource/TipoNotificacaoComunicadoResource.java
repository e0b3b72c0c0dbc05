/*
 * Publishes TipoNotificacaoComunicado records with Long ids at /api/tipo-notificacao-comunicado,
 * using only the CRUD endpoints inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/tipo-notificacao-comunicado")
public class TipoNotificacaoComunicadoResource extends CrudResource<TipoNotificacaoComunicado, Long> {
}
