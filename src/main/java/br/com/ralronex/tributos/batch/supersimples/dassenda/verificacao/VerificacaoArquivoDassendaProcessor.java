/*
 * Hands each DASSENDA calculation row to the service's verification and forwards the same row to
 * the writer, which saves it.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.verificacao;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;
import br.com.ralronex.tributos.service.supersimples.dassenda.DassendaArquivoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
@StepScope
public class VerificacaoArquivoDassendaProcessor implements ItemProcessor<DassendaArquivoCalculo, DassendaArquivoCalculo> {

    private final DassendaArquivoService dassendaArquivoService;

    @Override
    public DassendaArquivoCalculo process(DassendaArquivoCalculo dassendaArquivoCalculo) {
        // Returns the argument itself rather than null, so no row is filtered out and any change
        // the service makes to it reaches the writer.
        dassendaArquivoService.verificarCalculo(dassendaArquivoCalculo);

        return dassendaArquivoCalculo;
    }
}
