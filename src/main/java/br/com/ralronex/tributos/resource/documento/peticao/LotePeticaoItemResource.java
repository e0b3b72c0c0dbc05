/*
 * REST controller for LotePeticaoItem at /api/lote-peticao-itens. Its body is empty, so all of its
 * endpoints come from CrudResource keyed by Long.
 */
package br.com.ralronex.tributos.resource.documento.peticao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lote-peticao-itens")
public class LotePeticaoItemResource extends CrudResource<LotePeticaoItem, Long> {
}
