/*
 * CRUD service for CDA lot items, built on CrudService. It adds deletion guarded by lot status,
 * RSQL search scoped to one lot, and thin repository lookups used by the other lot services. Both
 * deleteById here and LoteCdaItemDetalheService allow removal only while the lot is in
 * SIMULACAO_GERADA, reading the status through getSituacaoLote.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class LoteCdaItemService extends CrudService<LoteCdaItem, Long> {

    private final LoteCdaItemRepository loteCdaItemRepository;

    /**
     * Runs the base hook first, then setChildrenId on the entity, before it is persisted through
     * the CrudService save path.
     */
    @Override
    public void beforeSave(LoteCdaItem entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        entity.setChildrenId();

    }

    public SituacaoLoteCda getSituacaoLoteByItemId(Long itemId) {
        return loteCdaItemRepository.getSituacaoLote(itemId);
    }

    public LoteCdaItem findByIdLoteAndIdDebito(Long idLote, Long idDebito) {
        return loteCdaItemRepository.findByIdLoteAndIdDebito(idLote, idDebito);
    }

    public LoteCdaItem findByIdLoteAndIdCadastroGeral(Long idLote, Long idCadastroGeral) {
        return loteCdaItemRepository.findByIdLoteAndIdCadastroGeral(idLote, idCadastroGeral);
    }

    /**
     * A null status means no lot was found for this item id. Any status other than
     * SIMULACAO_GERADA blocks the delete.
     */
    public void deleteById(Long id) {
        SituacaoLoteCda situacaoLote = loteCdaItemRepository.getSituacaoLote(id);
        if (Objects.isNull(situacaoLote)) {
            throw new EloValidationException("Não foi possível encontrar item");
        }
        if (!SituacaoLoteCda.SIMULACAO_GERADA.equals(situacaoLote)) {
            throw new EloValidationException(
                    String.format("Não é permitido remover itens de lote com situação diferente de %s",
                            SituacaoLoteCda.SIMULACAO_GERADA.getDescricao()));
        }
        loteCdaItemRepository.deleteById(id);
    }

    /**
     * Prepends a fixed lot filter to the caller's RSQL. For example, idLoteCda 7 with search
     * "situacao==A" becomes "(lote.id==7) and (situacao==A)", and a blank search yields just
     * "lote.id==7". Because the search is wrapped in its own parentheses, unbalanced ones would
     * change how the and-clause groups, so they are rejected. The result is one page, page 0, of
     * size totalCdas, which PageRequest requires to be at least 1.
     */
    public Page<LoteCdaItem> findLoteCdaItem(Long idLoteCda, String search, Sort sort, Integer totalCdas) {
        String idClause = String.format("lote.id==%d", idLoteCda);
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);

        return findByRsql(searchWithIdClause, PageRequest.of(0, totalCdas, sort));
    }

    public Long getNextItemSequenceByLoteId(Long idLote) {
        return loteCdaItemRepository.getNextItemSequenceByLoteId(idLote);
    }

    public List<LoteCdaItem> findByDocumento(Documento documento) {
        return loteCdaItemRepository.findByDocumento(documento);
    }

    /**
     * Saves straight through the repository, so the beforeSave override and its setChildrenId call
     * do not run.
     */
    public LoteCdaItem update(LoteCdaItem item){
        return loteCdaItemRepository.save(item);
    }

}
