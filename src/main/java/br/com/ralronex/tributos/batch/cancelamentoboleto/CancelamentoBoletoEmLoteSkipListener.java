/*
 * Records items that a fault-tolerant step skipped in the boleto-cancellation job. Read skips are
 * only logged, because no item is available. Process and write skips are logged, and the matching
 * cancellation item row is set to ERRO with the exception message, so the job listener's ERRO
 * count includes them.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.repository.CancelamentoBoletoItemRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.SkipListener;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class CancelamentoBoletoEmLoteSkipListener
    implements SkipListener<CancelamentoBoletoEmLoteItemProcessavelDTO, CancelamentoBoletoEmLoteItemProcessavelDTO> {

    /**
     * Upper bound for the stored error message. A 300-character message keeps only its first 255
     * characters.
     */
    private static final int MAX_CARACTERES_MENSAGEM_ERRO = 255;

    private final CancelamentoBoletoItemRepository itemRepository;

    @Override
    public void onSkipInRead(Throwable t) {
        // A read failure has no item to tie the error to, so no item row is updated.
        log.error("Erro ignorado durante leitura do cancelamento de boletos em lote. Motivo: {}", t.getMessage(), t);
    }

    @Override
    public void onSkipInProcess(CancelamentoBoletoEmLoteItemProcessavelDTO item, Throwable t) {
        log.error("Item de cancelamento (cancelamento={}, boleto={}) ignorado no processamento. Motivo: {}",
            item.getIdCancelamento(), item.getIdBoleto(), t.getMessage(), t);
        marcarComoErro(item, t);
    }

    @Override
    public void onSkipInWrite(CancelamentoBoletoEmLoteItemProcessavelDTO item, Throwable t) {
        log.error("Item de cancelamento (cancelamento={}, boleto={}) ignorado na escrita. Motivo: {}",
            item.getIdCancelamento(), item.getIdBoleto(), t.getMessage(), t);
        marcarComoErro(item, t);
    }

    /**
     * Looks the row up by cancellation id plus boleto id. If no row matches, the skip is only
     * logged.
     */
    private void marcarComoErro(CancelamentoBoletoEmLoteItemProcessavelDTO item, Throwable t) {
        itemRepository
            .findByCancelamentoIdAndBoletoId(item.getIdCancelamento(), item.getIdBoleto())
            .ifPresent(entity -> {
                entity.setSituacao(SituacaoCancelamentoBoletoItem.ERRO);
                // StringUtils.left returns null for a null message, so an exception with no
                // message leaves the field null.
                entity.setMensagem(StringUtils.left(t.getMessage(), MAX_CARACTERES_MENSAGEM_ERRO));
                itemRepository.save(entity);
            });
    }

}
