/*
 * Guards the removal of lot item detail rows, and looks up or bulk-saves details for other CDA
 * services. Before deleting, it asks LoteCdaItemService for the status of the lot that owns the
 * item, and goes on only while that lot is in SIMULACAO_GERADA. It then fetches the detail rows
 * matching the item and installment key and deletes them. The class-level transaction covers both
 * the status check and the delete.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.dto.documento.cda.DeleteCDASimulacaoItemDetalheDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemDetalheRepository;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Service
@Transactional
public class LoteCdaItemDetalheService {

    private final LoteCdaItemDetalheRepository loteCdaItemDetalheRepository;
    private final LoteCdaItemService loteCdaItemService;

    public void deletePorParcela(DeleteCDASimulacaoItemDetalheDTO dto) {
        SituacaoLoteCda situacaoLote = loteCdaItemService.getSituacaoLoteByItemId(dto.getIdItem());

        // A null status means no lot was found for the given item id, so nothing is deleted.
        if (Objects.isNull(situacaoLote)) {
            throw new EloValidationException("Não foi possível encontrar detalhe do item");
        }
        if (!SituacaoLoteCda.SIMULACAO_GERADA.equals(situacaoLote)) {
            throw new EloValidationException(
                    String.format("Não é permitido remover detalhes de item de lote com situação diferente de %s",
                            SituacaoLoteCda.SIMULACAO_GERADA.getDescricao()));
        }
        // Arguments follow the repository's parameter order: item id first, then entidade,
        // exercicio, divida, subDivida and parcela. An empty result turns deleteAll into a no-op.
        List<LoteCdaItemDetalhe> itemsToRemove = loteCdaItemDetalheRepository.findAllByParcelaAndIdItem(
                dto.getIdItem(), dto.getEntidade(), dto.getExercicio(), dto.getDivida(), dto.getSubDivida(),
                dto.getParcela());

        loteCdaItemDetalheRepository.deleteAll(itemsToRemove);
    }

    /**
     * Builds the lookup key from the active-debt document item and takes entidade and id from its
     * parent Documento, so getDocumento() must not be null here.
     */
    public LoteCdaItemDetalhe findByDocumentoItemDividaAtiva(DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        return loteCdaItemDetalheRepository.findByDocumentoItemDividaAtiva(
                documentoItemDividaAtiva.getDocumento().getEntidade(),
                documentoItemDividaAtiva.getExercicioDebito(),
                documentoItemDividaAtiva.getTipoCadastro(),
                documentoItemDividaAtiva.getCadastroGeral(),
                documentoItemDividaAtiva.getCodigoDivida(),
                documentoItemDividaAtiva.getSubDivida(),
                documentoItemDividaAtiva.getParcela(),
                documentoItemDividaAtiva.getTributo(),
                documentoItemDividaAtiva.getDocumento().getId()
        );
    }

    public void saveAll(List<LoteCdaItemDetalhe> loteCdaItemDetalhes) {
        loteCdaItemDetalheRepository.saveAll(loteCdaItemDetalhes);
    }

}
