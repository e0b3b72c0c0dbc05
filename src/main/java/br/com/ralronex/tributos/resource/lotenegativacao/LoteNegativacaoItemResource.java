/*
 * Adds one endpoint, PUT /{id}/responsavel, to whatever CrudResource provides for negativation lot
 * items; it changes an item's responsible person and returns the item view.
 */
package br.com.ralronex.tributos.resource.lotenegativacao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;
import br.com.ralronex.tributos.dto.lotenegativacao.AlterarResponsavelItemNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.ItensLoteNegativacaoDTO;
import br.com.ralronex.tributos.service.lotenegativacao.LoteNegativacaoItemService;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/lotes-negativacao-item")
public class LoteNegativacaoItemResource extends CrudResource<LoteNegativacaoItem, Long> {

    private final LoteNegativacaoItemService loteNegativacaoItemService;

    @PutMapping("/{id}/responsavel")
    public ResponseEntity<ItensLoteNegativacaoDTO> alterarResponsavel(@PathVariable Long id,
            @RequestBody @Valid AlterarResponsavelItemNegativacaoDTO dto) {
        // @Valid checks the DTO first. Only its idPessoa is passed on, while the path id names the
        // item.
        return ResponseEntity.ok(loteNegativacaoItemService.alterarResponsavel(id, dto.getIdPessoa()));
    }
}
