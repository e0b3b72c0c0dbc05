/*
 * Serves TipoMensagem records with Long ids at /api/tipo-mensagem through the read-only endpoints
 * inherited from ReadOnlyResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-mensagem")
public class TipoMensagemResource extends ReadOnlyResource<TipoMensagem, Long> {

}
