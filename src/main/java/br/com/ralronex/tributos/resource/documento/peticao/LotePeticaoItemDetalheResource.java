/*
 * Exposes LotePeticaoItemDetalhe entities under /api/lote-peticao-item-detalhes. The class body is
 * empty, so every endpoint is inherited from CrudResource with Long ids.
 */
package br.com.ralronex.tributos.resource.documento.peticao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lote-peticao-item-detalhes")
public class LotePeticaoItemDetalheResource extends CrudResource<LotePeticaoItemDetalhe, Long> {
}
