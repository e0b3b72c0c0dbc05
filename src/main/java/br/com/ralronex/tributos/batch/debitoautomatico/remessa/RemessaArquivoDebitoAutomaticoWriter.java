/*
 * Persists each chunk of remittance details produced by the processor, partitioning the items by
 * their delete flag. Items flagged FALSE are saved in one batch, and items flagged TRUE are then
 * deleted in one batch, so a chunk can contain both kinds.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.remessa;

import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessaDetalhe;
import br.com.ralronex.tributos.repository.DebitoAutomaticoRemessaDetalheRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
@RequiredArgsConstructor
public class RemessaArquivoDebitoAutomaticoWriter implements ItemWriter<DebitoAutomaticoRemessaDetalhe> {
    private final DebitoAutomaticoRemessaDetalheRepository debitoAutomaticoRemessaDetalheRepository;

    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(final List<? extends DebitoAutomaticoRemessaDetalhe> items) throws Exception {

        // The filter uses Boolean.FALSE.equals, so only items whose flag is exactly FALSE are
        // saved. saveAll is still called when this list is empty.
        List<DebitoAutomaticoRemessaDetalhe> itensParaSalvar = (List<DebitoAutomaticoRemessaDetalhe>) items.stream()
                .filter(item -> Boolean.FALSE.equals(item.getApagarRegistro()))
                .toList();

        log.info("Salvando {} itens de detalhe de remessa de débito automático.", itensParaSalvar.size());
        debitoAutomaticoRemessaDetalheRepository.saveAll(itensParaSalvar);

        List<DebitoAutomaticoRemessaDetalhe> itensParaRemover = (List<DebitoAutomaticoRemessaDetalhe>) items.stream()
                .filter(item -> Boolean.TRUE.equals(item.getApagarRegistro()))
                .toList();

        // The delete call is skipped when the chunk has nothing flagged TRUE, which avoids a log
        // line and a repository call for chunks that only contain saves.
        if (!itensParaRemover.isEmpty()) {
            log.info("Removendo {} itens de detalhe de remessa de débito automático.", itensParaRemover.size());
            debitoAutomaticoRemessaDetalheRepository.deleteAll(itensParaRemover);
        }
    }
}
