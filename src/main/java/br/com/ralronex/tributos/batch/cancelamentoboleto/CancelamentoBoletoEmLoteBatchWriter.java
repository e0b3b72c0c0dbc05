/*
 * Persists the processor's outcomes. For each chunk it loads the stored cancellation items for the
 * chunk's boletos, copies situation and message onto them, flags a boleto as cancelled when its
 * item became CANCELADO, and saves everything. If any boleto in the chunk has no stored item, the
 * whole chunk is rejected before anything is changed.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.repository.CancelamentoBoletoItemRepository;
import br.com.ralronex.tributos.service.BloquetoService;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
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
public class CancelamentoBoletoEmLoteBatchWriter implements ItemWriter<CancelamentoBoletoEmLoteItemProcessavelDTO> {

    private final CancelamentoBoletoItemRepository itemRepository;
    private final BloquetoService bloquetoService;

    @Override
    public void write(List<? extends CancelamentoBoletoEmLoteItemProcessavelDTO> items) {
        // The cancellation id comes from the first item. This relies on every item in a chunk
        // sharing it, which holds because the reader filters by a single idCancelamento. An empty
        // list would fail here.
        Long idCancelamento = items.get(0).getIdCancelamento();
        List<Long> idBoletos = items.stream()
                .map(CancelamentoBoletoEmLoteItemProcessavelDTO::getIdBoleto)
                .toList();

        // The map is keyed by boleto id; Collectors.toMap throws IllegalStateException if two
        // stored items share a boleto.
        Map<Long, CancelamentoBoletoItem> entidadesPorBoleto = itemRepository
                .findByCancelamentoIdAndBoletoIdIn(idCancelamento, idBoletos)
                .stream()
                .collect(Collectors.toMap(
                        entity -> entity.getId().getBoleto().getId(),
                        Function.identity()
                ));

        List<Long> naoEncontrados = idBoletos.stream()
                .filter(id -> !entidadesPorBoleto.containsKey(id))
                .toList();

        // Example: boletos [5, 7] with only 5 stored raise an error naming [7], before any entity
        // is modified.
        if (!naoEncontrados.isEmpty()) {
            throw new EloValidationException(String.format("Itens de cancelamento de boleto não encontrados: cancelamento=%d, boletos=%s",
                    idCancelamento, naoEncontrados));
        }

        List<CancelamentoBoletoItem> entities = items.stream()
                .map(dto -> {
                    CancelamentoBoletoItem entity = entidadesPorBoleto.get(dto.getIdBoleto());
                    entity.setSituacao(dto.getSituacao());
                    entity.setMensagem(dto.getMensagem());

                    if (SituacaoCancelamentoBoletoItem.CANCELADO.equals(dto.getSituacao())) {
                        Bloqueto boleto = entity.getId().getBoleto();
                        // Saving only when the boleto is not yet cancelled avoids rewriting
                        // boletos that were already cancelled locally.
                        if (!Boolean.TRUE.equals(boleto.getCancelado())) {
                            boleto.setCancelado(Boolean.TRUE);
                            bloquetoService.save(boleto);
                        }
                    }

                    return entity;
                })
                .toList();

        // Items with situation ERRO are saved too, each keeping its truncated message.
        itemRepository.saveAll(entities);
        log.debug("Cancelamento={} - itens boletos={} atualizados para situações={}",
                idCancelamento, idBoletos,
                items.stream().map(CancelamentoBoletoEmLoteItemProcessavelDTO::getSituacao).toList());
    }
}
