/*
 * Saves each chunk of items and logs progress. beforeStep keeps the StepExecution so afterWrite
 * can read its counters. Because @BeforeStep is called before the first chunk, that field is set
 * before any afterWrite.
 */
package br.com.ralronex.tributos.batch.sanepar.processamento;

import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparItemRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ProcessamentoSaneparWriter implements ItemWriter<BaixaSaneparItem> {

    private final BaixaSaneparItemRepository repository;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }


    @Override
    public void write(List<? extends BaixaSaneparItem> items) throws Exception {
        // Null elements are dropped, and a chunk with nothing left returns without calling the
        // repository.
        List<BaixaSaneparItem> naoNulos = items.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (naoNulos.isEmpty()) {
            return;
        }

        repository.saveAll(naoNulos);
        // flush sends the changes inside the chunk transaction, so a database error fails this
        // write call rather than surfacing later at commit.
        repository.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends BaixaSaneparItem> items) {
        // For example, with readCount 1000 and a chunk of 500 items, the log shows 1500.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.debug(String.format("Itens processados até o momento: %s", quantidadeProcessada));
    }
}
