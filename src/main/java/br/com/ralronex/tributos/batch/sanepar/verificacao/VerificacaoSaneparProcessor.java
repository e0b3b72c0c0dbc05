/*
 * Passes every item the reader returns to the verification service and hands the same instance to
 * the writer. No item is filtered here; the reader's situation filter decides which items are
 * verified.
 */
package br.com.ralronex.tributos.batch.sanepar.verificacao;

import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.service.sanepar.VerificacaoSaneparService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@AllArgsConstructor
public class VerificacaoSaneparProcessor implements ItemProcessor<BaixaSaneparItem, BaixaSaneparItem> {

    private final VerificacaoSaneparService verificacaoSaneparService;

    @Override
    public BaixaSaneparItem process(BaixaSaneparItem item) throws Exception {
        log.debug(String.format("Verificando item %s da linha %s e matricula %s", item.getId(), item.getLinha(), item.getMatricula()));
        // The item is returned as is after verification, so the writer saves whatever state the
        // service left on it.
        verificacaoSaneparService.verificarBatch(item);
        return item;
    }
}
