/*
 * Publishes TipoOperacaoTce records with Long ids at /api/tipos-operacao-tce, using only the
 * endpoints inherited from CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-operacao-tce")
public class TipoOperacaoTceResource extends CrudResource<TipoOperacaoTce , Long> {
}
