/*
 * Saves each processed item's situation and error message onto its stored generation-item entity.
 * All entities for the chunk are loaded in one call, and the whole chunk fails if any id is
 * missing. The two fields are then copied and the entities are saved together.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.repository.parcelamento.GeracaoEstornoParcelamentoEmLoteItemRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteBatchWriter implements ItemWriter<EstornoParcelamentoEmLoteItemProcessavelDTO> {

    private final GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository;

    @Override
    public void write(List<? extends EstornoParcelamentoEmLoteItemProcessavelDTO> items) {
        var ids = items.stream().map(EstornoParcelamentoEmLoteItemProcessavelDTO::getIdItem).toList();
        // Indexing by id lets each DTO find its entity whatever order findAllById returns them in.
        Map<Long, GeracaoEstornoParcelamentoEmLoteItem> entidadesPorId = itemRepository.findAllById(ids)
                .stream()
                .collect(Collectors.toMap(GeracaoEstornoParcelamentoEmLoteItem::getId, e -> e));

        var naoEncontrados = ids.stream().filter(id -> !entidadesPorId.containsKey(id)).toList();
        // An unknown id makes the write throw. Under the skip policy the step then skips the item,
        // and the skip listener looks the item up again, finds nothing and saves nothing.
        if (!naoEncontrados.isEmpty()) {
            throw new EloValidationException(
                    String.format("Itens de estorno de parcelamento em lote não encontrados: %s", naoEncontrados));
        }

        var entities = items.stream().map(item -> {
            GeracaoEstornoParcelamentoEmLoteItem entity = entidadesPorId.get(item.getIdItem());
            entity.setSituacao(item.getSituacao());
            entity.setMensagemErro(item.getMensagemErro());
            return entity;
        }).toList();
        // Only situacao and mensagemErro are changed; every other entity field is saved as loaded.
        itemRepository.saveAll(entities);

        // Logs the saved ids together with the ids of their parcelamentos.
        log.debug("Items ids={} (parcelamentos={}) atualizações com situações={}",
                entities.stream().map(GeracaoEstornoParcelamentoEmLoteItem::getId).toList(),
                entities.stream().map(GeracaoEstornoParcelamentoEmLoteItem::getParcelamento).map(Parcelamento::getId).toList(),
                entities.stream().map(GeracaoEstornoParcelamentoEmLoteItem::getGeracao).toList());
    }
}
