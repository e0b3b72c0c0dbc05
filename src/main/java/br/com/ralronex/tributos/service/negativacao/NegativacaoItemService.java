/*
 * CRUD service for the items of a negativação. Its three read queries by negativação id pass
 * through to NegativacaoItemRepository and return the item entities, the rows used to write debit
 * observations, and a paged grouped view. Only the grouped view is converted here.
 */
package br.com.ralronex.tributos.service.negativacao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.negativacao.NegativacaoItem;
import br.com.ralronex.tributos.dto.negativacao.DebitosNegativacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoObservacaoDTO;
import br.com.ralronex.tributos.repository.negativacao.NegativacaoItemRepository;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class NegativacaoItemService extends CrudService<NegativacaoItem, Long> {

    private NegativacaoItemRepository negativacaoItemRepository;

    public List<NegativacaoItem> findAllByNegativacaoId(Long id) {
        return negativacaoItemRepository.findAllByNegativacaoId(id);
	}

    public List<NegativacaoObservacaoDTO> findItensParaObservacao(Long idNegativacao) {
        return negativacaoItemRepository.findItensParaObservacao(idNegativacao);
    }

    public Page<DebitosNegativacaoDTO> findAllAgrupadoByNegativacaoId(Long id, Pageable pageable) {
        // Each grouped projection row is mapped to a DTO through
        // DebitosNegativacaoDTO.fromProjection, and the page keeps its paging data.
        return negativacaoItemRepository.findAllAgrupadoByNegativacaoId(id, pageable).map(DebitosNegativacaoDTO::fromProjection);
    }
}
