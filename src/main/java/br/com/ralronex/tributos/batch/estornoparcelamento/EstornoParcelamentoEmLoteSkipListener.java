/*
 * Records the items that the fault-tolerant step skipped. A read failure has no item, so it is
 * only logged. Process and write failures mark the stored generation item ERRO with the
 * exception's message, and nothing is saved when no stored item has that id.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.repository.parcelamento.GeracaoEstornoParcelamentoEmLoteItemRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.SkipListener;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteSkipListener
        implements SkipListener<EstornoParcelamentoEmLoteItemProcessavelDTO, EstornoParcelamentoEmLoteItemProcessavelDTO> {

    private final GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository;

    @Override
    public void onSkipInRead(Throwable t) {
        log.error("Erro ignorado durante leitura. Motivo: {}", t.getMessage(), t);
    }

    @Override
    public void onSkipInProcess(EstornoParcelamentoEmLoteItemProcessavelDTO item, Throwable t) {
        log.error("Item id={} (parcelamento={}) ignorado no processamento. Motivo: {}", item.getIdItem(), item.getIdParcelamento(), t.getMessage(), t);
        // The processor's outcome never reached the writer for this item, so the stored entity is
        // updated directly here.
        itemRepository.findById(item.getIdItem()).ifPresent(entity -> {
            entity.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.ERRO);
            // This can be null when the exception carries no message.
            entity.setMensagemErro(t.getMessage());
            itemRepository.save(entity);
        });
    }

    @Override
    public void onSkipInWrite(EstornoParcelamentoEmLoteItemProcessavelDTO item, Throwable t) {
        log.error("Item id={} (parcelamento={}) ignorado na escrita. Motivo: {}", item.getIdItem(), item.getIdParcelamento(), t.getMessage(), t);
        // Same update as for a process skip. With one item per chunk, this is the item whose write
        // failed.
        itemRepository.findById(item.getIdItem()).ifPresent(entity -> {
            entity.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.ERRO);
            entity.setMensagemErro(t.getMessage());
            itemRepository.save(entity);
        });
    }
}
