/*
 * Publishes DocumentoHistoricoSituacao entities with Long ids under
 * /api/documentos-historico-situacao; it has no members, so its endpoints all come from the
 * inherited CrudResource.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DocumentoHistoricoSituacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documentos-historico-situacao")
public class DocumentoHistoricoSituacaoResource extends CrudResource<DocumentoHistoricoSituacao, Long> {

}
