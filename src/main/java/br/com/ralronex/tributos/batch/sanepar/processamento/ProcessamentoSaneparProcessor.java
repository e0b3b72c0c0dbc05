/*
 * Decides for each read item whether it is processed. Items whose situation does not allow
 * processing are dropped. The rest are handed to the processing service and passed as the same
 * instance to the writer, which saves them.
 */
package br.com.ralronex.tributos.batch.sanepar.processamento;

import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.service.sanepar.ProcessamentoSaneparService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@AllArgsConstructor
public class ProcessamentoSaneparProcessor implements ItemProcessor<BaixaSaneparItem, BaixaSaneparItem> {

    private final ProcessamentoSaneparService processamentoSaneparService;

    @Override
    public BaixaSaneparItem process(BaixaSaneparItem item) {
        // Returning null marks the item as filtered, so Spring Batch counts it in the filter count
        // and never passes it to the writer.
        if (!item.getSituacao().permiteProcessarBaixa()) {
            return null;
        }

        log.debug(String.format("Processando item %s da linha %s e matricula %s", item.getId(), item.getLinha(), item.getMatricula()));
        // The same instance is returned after the service call, so whatever the service set on it
        // is what the writer saves.
        processamentoSaneparService.processarBaixaBatch(item);
        return item;
    }
}
