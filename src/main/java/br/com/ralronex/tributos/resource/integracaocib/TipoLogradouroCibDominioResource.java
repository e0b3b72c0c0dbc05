/*
 * Publishes TipoLogradouroCibDominio records, keyed by Long ids, under this path. The class body
 * is empty, so every handler is inherited from the generic ReadOnlyResource.
 */
package br.com.ralronex.tributos.resource.integracaocib;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.TipoLogradouroCibDominio;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-logradouro-cib-dominio")
public class TipoLogradouroCibDominioResource extends ReadOnlyResource<TipoLogradouroCibDominio, Long> {
}
